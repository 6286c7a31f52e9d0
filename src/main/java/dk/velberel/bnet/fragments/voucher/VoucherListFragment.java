/*
 * Lists a child's vouchers as form items and opens voucher forms either from that list or from the
 * toolbar's add button. onViewCreated registers the add button, creates the observers and then
 * gets a VoucherViewModel bound to the selected user object; its voucher items fill the list or
 * the empty view. Tapping an item opens its existing form by id. The add button asks the view
 * model for voucher types, then opens the form for the only type or lets the user pick one in a
 * dialog. Both paths end in navigationToForm, which builds the form request path and switches to a
 * GenericFormFragment.
 */
package dk.velberel.bnet.fragments.voucher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.TranslationManager;
import dk.velberel.bnet.viewmodels.voucher.VoucherViewModel;
import dk.velberel.bnet.views.CustomIconValueView;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VoucherListFragment extends BaseGenericFormListFragment implements ChildConsumer {

    /**
     * Identifies the child and institution whose vouchers are shown. It is set by newInstance or
     * setChild and read by initViewModels and navigationToForm.
     */
    private UserObjectModel selectedUserObjectModel;

    private void init(UserObjectModel selectedUserObjectModel){
        this.selectedUserObjectModel = selectedUserObjectModel;
    }

    /**
     * Stores the model through init on a fresh fragment, not in an arguments bundle.
     */
    public static VoucherListFragment newInstance(UserObjectModel model) {
        VoucherListFragment fragment = new VoucherListFragment();
        fragment.init(model);
        return fragment;
    }

    private VoucherViewModel mViewModel;
    private Observer<RequestResponseResource<List<FormListItemModel>>> mVoucherListItemObserver;
    private Observer<RequestResponseResource<List<FormListItemModel>>> mVoucherTypesObserver;
    private Observer<CustomEmptyListModel> mEmptyModelObserver;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initObservers has to run before initViewModels, because initViewModels subscribes the
        // observer field that initObservers assigns.
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initObservers();
        initViewModels();

    }

    private void initObservers() {
        mVoucherListItemObserver = new Observer<RequestResponseResource<List<FormListItemModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<FormListItemModel>> listRequestResponseResource) {
                // Progress is hidden first on every update and turned back on only for LOADING, so
                // SUCCESS and ERROR both leave it hidden. A null resource changes nothing else.
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    RepoRequestStatusType status = listRequestResponseResource.getStatus();
                    switch (status) {
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            // A null or empty list leaves the adapter untouched and builds the
                            // empty-list model with true. A non-empty list fills the adapter and
                            // builds the model with false.
                            if(listRequestResponseResource.getData() != null && !listRequestResponseResource.getData().isEmpty()){
                                initAdapter(listRequestResponseResource.getData());
                                emptyListView.setModel(new CustomEmptyListModel(false));
                            }else{
                                emptyListView.setModel(new CustomEmptyListModel(true));
                            }
                            break;
                        case ERROR:
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Called from the add button. It registers a new observer on the voucher types each time, tied
     * to the view lifecycle.
     */
    private void requestVoucherTypes() {
        mVoucherTypesObserver = new Observer<RequestResponseResource<List<FormListItemModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<FormListItemModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    RepoRequestStatusType status = listRequestResponseResource.getStatus();
                    switch (status) {
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case SUCCESS:
                            // Exactly one type opens its form at once, passing the item id as the
                            // voucher type. More than one shows the chooser, and an empty list
                            // does nothing.
                            if(listRequestResponseResource.getData().size() == 1){
                                navigationToForm(listRequestResponseResource.getData().get(0).getId(), null);
                            }else if(listRequestResponseResource.getData().size() > 1){
                                showChooseVoucherTypeDialog(listRequestResponseResource.getData());
                            }
                            break;
                        case ERROR:
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        };
        mViewModel.getVoucherTypes().observe(getViewLifecycleOwner(), mVoucherTypesObserver);
    }

    @Override
    public void initViewModels() {
        // The view model is scoped to this fragment and is initialised with the current selected
        // user object before its list is observed.
        mViewModel = ViewModelProviders.of(this).get(VoucherViewModel.class);
        mViewModel.init(selectedUserObjectModel);
        mViewModel.getVoucherItems().observe(getViewLifecycleOwner(), mVoucherListItemObserver);
    }

    /**
     * Expects one of the two ids. A null formId opens a new form for voucherType; otherwise the
     * existing form formId is loaded. Both paths carry the child and institution object ids.
     */
    public void navigationToForm(String voucherType, String formId){
        UrlHandler.RequestPath path;
        HashMap<UrlHandler.FormatTypes, String> pathValues = new HashMap<>();
        pathValues.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(selectedUserObjectModel.getUserObjectId()));
        pathValues.put(UrlHandler.FormatTypes.InstitutionObjectId, String.valueOf(selectedUserObjectModel.getInstitutionObjectId()));
        if(formId == null){
            path = UrlHandler.RequestPath.GET_VOUCHER_FORM_WITH_TYPE;
            pathValues.put(UrlHandler.FormatTypes.VoucherType, voucherType);
        }else{
            path = UrlHandler.RequestPath.GET_VOUCHER_FORM_WITH_ID;
            pathValues.put(UrlHandler.FormatTypes.FormId, formId);
        }

        // Model is an inner class of GenericFormFragment, so a separate instance is created only
        // to enclose it. The same send path is used for new and existing forms.
        GenericFormFragment formFragment = GenericFormFragment.newInstance(
                new GenericFormFragment().new Model(path,
                        UrlHandler.RequestPath.SEND_VOUCHER_FORM_ITEM_MULTI_PART,
                        null,
                        pathValues,
                        NemBornMediaType.Voucher,
                        null,
                        true,
                        null));
        activityCallback.switchFragment(formFragment);
    }


    @Override
    public void normalResume() {

    }

    /**
     * Shared click handler. A list row carrying a FormListItemModel opens that form by id. A null
     * view, as the toolbar add button passes, starts the voucher-type request. Any other view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if(v instanceof CustomIconValueView){
            CustomIconValueView view = (CustomIconValueView)v;
            CustomGenericIconValueModel model = view.getContainerModel();
            if(model.getAssociatedDataModel() instanceof FormListItemModel){
                FormListItemModel formListItemModel = (FormListItemModel)model.getAssociatedDataModel();
                navigationToForm(null,formListItemModel.getId());
            }
        }else if(v == null){
            requestVoucherTypes();
        }
    }

    /**
     * Only replaces the field. The view model keeps the model it was initialised with, while later
     * navigationToForm calls use the new child's ids.
     */
    @Override
    public void setChild(@NotNull Child child) {
        selectedUserObjectModel = new UserObjectModel(child);
    }

    @Override
    public void setupToolbar() {
        // The add button routes through onClick with a null view, which onClick treats as a
        // request for voucher types.
        mToolbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                onClick(null);
            }
        }, MenuTopbar.MenuButtonType.ADD);
    }

    public void showChooseVoucherTypeDialog(List<FormListItemModel> userSelectableVouchers){
        String alertDialogTitle = getString(R.string.generic_form_voucher_choose_type_title);
        // Items are keyed by translated display name, so two types with the same translation leave
        // only the last one in the dialog. Because a HashMap is used, the listed order need not
        // match the input order.
        HashMap<String, FormListItemModel> map = new HashMap<>();
        for(FormListItemModel model : userSelectableVouchers){
            map.put(TranslationManager.Companion.getStringResourceByName(model.getDisplayName(), context), model);
        }

        String[] listItems = map.keySet().toArray(new String[map.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alertDialogTitle);

        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes listItems; for example, tapping the second entry reads
                // listItems[1], looks up its model and passes that model's id as the voucher type.
                String selectedVoucherType = listItems[which];
                FormListItemModel model =  map.get(selectedVoucherType);
                navigationToForm(model.getId(), null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
