/*
 * Loads a form definition from the server through GenericFormViewModel, builds its views with
 * GenericFormBuilderEngine into one LinearLayout, and submits the entered values when the top
 * bar's accept button is tapped. Each tap on a form element comes back through
 * onContainerModelGet. That method records the tapped model in the view model and branches on the
 * field type to open a date picker, an image picker, a signature screen, a contract preview, a
 * file download or an image action sheet. Spinner and multiple-picker fields flagged for
 * resubmission post an update request, and the returned fields are merged back into the view
 * model. Both the field-list observer and the get-form observer rebuild the whole layout from the
 * view model's models. The configuring Model must be set through newInstance before the view is
 * created, and the observers must exist before the view model is subscribed.
 */
package dk.velberel.bnet.area.genericform.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.image.NemBornMediaType;
import dk.velberel.bnet.area.genericform.GenericFormBuilderEngine;
import dk.velberel.bnet.area.genericform.GenericFormViewModel;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.area.genericform.helpers.FileManager;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFile;
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ImageIntentHandler;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.PermissionsUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.SimpleDialogBuildUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/*
    This fragment hosts a generic form that is pulled through the API and thereafter built up
    Add the model pojo and get view model to observe.
 */
public class GenericFormFragment extends BaseFragment implements OnGetContainerModelListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "generic_form";
    public static final int INTENT_REQUEST_NONE = 0;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; a
     * single-media result replaces the current picture, while a multiple-media result adds
     * pictures.
     */
    private static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;
    private static final int INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA = 2;

    /**
     * The observers are created once in initObservers and reused for every LiveData the view model
     * hands out, so each must exist before its first observe call.
     */
    private Observer<RequestResponseResource<GenericForm>> getFormObserver;
    private Observer<RequestResponseResource<String>> mPostFormObserver;
    private Observer<RequestResponseResource<GenericForm>> mPostFormUpdateObserver;
    /**
     * Rebuilds the whole form layout whenever the view model publishes a new list of container
     * models.
     */
    private Observer<List<BaseViewContainerModel>> mFieldListObserver;

    /**
     * Holds the form's state, including the container model the user last interacted with, which
     * several callbacks read back.
     */
    private GenericFormViewModel mViewModel;
    private LinearLayout mLayoutFormContainer;
    private View mMainView;
    private MenuTopbar mTopbar;

    /**
     * Replaced on each image request so that onActivityResult can read the camera photo URI of the
     * latest request; its temporary photo file is cleaned up after a successful post and in
     * onDestroy.
     */
    private ImageIntentHandler imageIntentHandler;

    /**
     * Set only by newInstance through init; initViewModels dereferences it, so it must be non-null
     * before getRealView runs.
     */
    private Model formModel;

    /**
     * Asks before removing a picture. Confirming hands the container model to the view model for
     * deletion, while declining only closes the dialog.
     */
    private void buildConfirmDeleteDialog(final BaseViewContainerModel containerModel) {
        final String title = getString(R.string.generic_form_controller_alert_delete_image_title);
        final String message = context.getString(R.string.generic_form_controller_alert_delete_image_message);
        final String actionTitleYes = getString(R.string.generic_form_controller_alert_delete_image_action_yes);
        final String actionTitleNo = getString(R.string.generic_form_controller_alert_delete_image_action_no);

        AlertDialog.Builder dialog = new CustomMessageDialog(context, title, message);

        dialog.setPositiveButton(actionTitleYes, (dialog1, which) -> mViewModel.deletePictureModel(containerModel));
        dialog.setNegativeButton(actionTitleNo, (dialog1, which) -> {
        });

        dialog.show();
    }

    /**
     * Listeners are registered on the models before the engine turns them into views, so the views
     * are built from models that already carry their input callbacks. Views are only appended
     * here, so callers clear the container first to avoid duplicate rows.
     */
    private void buildFormFromDataFields(List<BaseViewContainerModel> formFields) {
        registerUserInputCallback(formFields);
        GenericFormBuilderEngine formBuilderEngine = new GenericFormBuilderEngine(context, this);
        List<View> formViews = formBuilderEngine.getViewForModels(formFields);

        // Add all the views to the default view holder (LinearLayout)
        for (View formView : formViews) {
            mLayoutFormContainer.addView(formView);
        }
    }

    /**
     * Shows the attachment action sheet. The chosen row is recognised by comparing its identifier
     * with the same resource strings used when the items were built, so the identifiers set in
     * getDeleteDialogItem and getViewItemDialogItem must stay equal to these. The sheet is
     * dismissed after any tap, including one that matches neither action.
     */
    private void buildInputImageAttachmentChoiceDialog(final BaseViewContainerModel containerModel, ArrayList<DialogItemModel> dialogItemModelArrayList) {
        final CustomMultipleChoiceDialog customDialog = new CustomMultipleChoiceDialog(context);
        customDialog.init(dialogItemModelArrayList, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        customDialog.setListViewListener((adapterView, view, position, id) -> {
            DialogItemModel dialogItemModel = (DialogItemModel) adapterView.getItemAtPosition(position);
            if (dialogItemModel.getIdentifier().equals(getString(R.string.Slet))) {
                buildConfirmDeleteDialog(containerModel);
            } else if (dialogItemModel.getIdentifier().equals(getString(R.string.generic_form_controller_image_actionsheet_action_show))) {
                startViewImageIntent(containerModel);
            }
            customDialog.dismiss();
        });
        customDialog.show();
    }

    /**
     * Builds the red delete row. The identifier is what the action sheet listener matches on, and
     * the name is the visible label; both use the same string.
     */
    private DialogItemModel getDeleteDialogItem() {
        DialogItemModel dialogItemModel = new DialogItemModel();
        dialogItemModel.setColorResource(context.getResources().getColor(R.color.closedRed));
        dialogItemModel.setIdentifier(getString(R.string.Slet));
        dialogItemModel.setName(getString(R.string.Slet));
        return dialogItemModel;
    }

    /**
     * Returns a new empty list on every call.
     */
    private List<BaseViewContainerModel> getFormMetaData() {
        return new ArrayList<>();
    }

    /**
     * Builds the blue "show" row, whose identifier the action sheet matches to open the image
     * viewer.
     */
    private DialogItemModel getViewItemDialogItem() {
        DialogItemModel dialogItemModel = new DialogItemModel();
        dialogItemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
        dialogItemModel.setIdentifier(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        dialogItemModel.setName(getString(R.string.generic_form_controller_image_actionsheet_action_show));
        return dialogItemModel;
    }

    /**
     * Called once the contract has been signed. The field's JSON metadata is parsed to find which
     * multipart key each file goes under: digital signatures use the signature key and contract
     * photos use the images key, while any other sign type adds nothing. After all files are
     * registered, the preview fragment is removed and the form is posted. A missing or unparsable
     * metadata string hides the progress indicator and shows a general error instead. The cast
     * relies on the associated data being the GenericFormField passed in from onContainerModelGet.
     */
    private void handleContract(DigitalSignaturePreview.SignType signType, List<String> filePaths, Object associatedModelData) {
        activityCallback.setProgressVisibility(true);
        GenericFormField genericFormField = (GenericFormField) associatedModelData;
        String stringMetadata = genericFormField.getMetadata();
        if (stringMetadata != null) {
            GenericformInputContractMetadata genericformInputContractMetadata = new Gson().fromJson(stringMetadata, GenericformInputContractMetadata.class);
            if (genericformInputContractMetadata != null) {
                for (String filePath : filePaths) {
                    switch (signType) {
                        case digitally:
                            mViewModel.addSignatureFile(genericformInputContractMetadata.getInputSignatureMultipartKey(), filePath, genericFormField.getMimeType());
                            break;
                        case photo_of_contract:
                            mViewModel.addSignatureFile(genericformInputContractMetadata.getInputImagesMultipartKey(), filePath, genericFormField.getMimeType());
                            break;
                        default:
                            break;
                    }
                }
                // Setting this flag makes the post observer remove one more fragment on success.
                // It changes the shared Model, so every later successful post of this fragment
                // removes a fragment too.
                formModel.hasFragmentRemove = true;
                activityCallback.removeLastFragment();
                // If required fields are missing, postForm hides the progress indicator shown
                // above by itself.
                postForm();
            } else {
                activityCallback.setProgressVisibility(false);
                Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            activityCallback.setProgressVisibility(false);
            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Falls back to the general error text when the server message is null or empty, then stops
     * the accept button's spinner so the user can retry.
     */
    private void handleError(RequestResponseResource<String> resource) {
        String errorMessage = resource.getMessage();
        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = getString(R.string.general_error);
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        mTopbar.setProgressVisibleOnlyAccept(false);
    }

    /**
     * Multipart sections are stored before the field list is set up, so a later post can include
     * them. The server's submittable flag is applied first and the Model's override last, so a
     * non-null override always wins; for example, a server value of false with an override of true
     * leaves the accept button visible.
     */
    private void handleFormData(GenericForm form) {
        mViewModel.setAdditionalMultipartSections(form.getAdditionalMultiPartSectionValues());

        // Setup the form model
        mViewModel.setupGenericModelFieldList(form.getFields()).observe(this, mFieldListObserver);

        toggleSubmittable(form.isSubmittable());

        if (formModel.overrideIsSubmittable != null) {
            toggleSubmittable(formModel.overrideIsSubmittable);
        }
    }

    /**
     * Opens the action sheet for an existing attachment, with "show" listed above "delete".
     */
    private void handleImageClicked(BaseViewContainerModel model, GenericFormField formField) {
        // Attach clicked
        // The attachment clicked. Start action sheet for attachment related actions
        // Register delete
        final DialogItemModel deleteAttachmentDialogItemModel = getDeleteDialogItem();
        final DialogItemModel showAttachmentDialogItemModel = getViewItemDialogItem();
        final ArrayList<DialogItemModel> dialogItemModelArrayList = new ArrayList<>();

        dialogItemModelArrayList.add(showAttachmentDialogItemModel);
        dialogItemModelArrayList.add(deleteAttachmentDialogItemModel);

        buildInputImageAttachmentChoiceDialog(model, dialogItemModelArrayList);
    }

    /**
     * Needs write access to external storage before the picker starts. If the permission is
     * already held, or if requestPermission reports true, the picker opens at once. Otherwise
     * nothing happens on this tap.
     */
    private void handleImageIntent(CustomSimpleTextButtonModel model, GenericFormField formField, int intentID, boolean allowMultiple) {
        if (ViewUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startImageIntent(model, intentID, allowMultiple);
        } else if (PermissionsUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_enable_storage_message))) {
            startImageIntent(model, intentID, allowMultiple);
        }
    }

    /**
     * Resolves the content URI returned by the picker to a filesystem path with PathUtils, then
     * wraps it as a file URI. Multi-select results are added as new picture models, while
     * single-select results replace the current one.
     */
    private void handleResponseUri(int requestCode, Uri uriFromIntent) {
        String path = PathUtils.getPath(getActivity(), uriFromIntent);

        File file = new File(path);

        if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) {
            mViewModel.addPictureModel(Uri.fromFile(file));
        } else {
            mViewModel.switchPictureModel(Uri.fromFile(file));
        }
    }

    private void init(Model model) {
        this.formModel = model;
    }

    /**
     * A null list is ignored. While the current container model is a text input, the rebuild is
     * skipped so that recreating the views does not disrupt the field being typed in.
     */
    private void initObserverFieldList() {
        mFieldListObserver = new Observer<List<BaseViewContainerModel>>() {
            @Override
            public void onChanged(@Nullable List<BaseViewContainerModel> baseViewContainerModels) {
                if (baseViewContainerModels != null) {
                    // Don't override if the user just changed text
                    if (!(mViewModel.getCurrentContainerModel() instanceof CustomGenericTextInputModel)) {
                        mLayoutFormContainer.removeAllViews();
                        buildFormFromDataFields(baseViewContainerModels);
                    }
                }
            }
        };
    }

    /**
     * The progress indicator is hidden on every emission and shown again only for LOADING. On
     * SUCCESS with data, forms the view model already holds are rebuilt from its stored models
     * instead of being parsed again from the response; only the first load goes through
     * handleFormData. A success with null data does nothing.
     */
    private void initObserverGetForm() {
        getFormObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<GenericForm> genericFormResource) {
                activityCallback.setProgressVisibility(false);
                if (genericFormResource != null) {
                    switch (genericFormResource.getStatus()) {
                        case SUCCESS:
                            if (genericFormResource.getData() != null) {
                                if (mViewModel.getForms() != null && !mViewModel.getForms().isEmpty()) {
                                    // Only build if not same as the current editing model.
                                    if (!(mViewModel.getCurrentContainerModel() instanceof CustomGenericTextInputModel)) {
                                        mLayoutFormContainer.removeAllViews();
                                        buildFormFromDataFields(mViewModel.getForms());
                                    }
                                }
                                // Handle the incoming form data. Init model from the form object
                                else {
                                    handleFormData(genericFormResource.getData());
                                }
                            }
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case ERROR:
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * On success, this stops both progress indicators, deletes any temporary camera photo, removes
     * the last fragment when the Model asks for it, and toasts the success message when it is
     * non-empty. Errors are shown through handleError.
     */
    private void initObserverPostForm() {
        mPostFormObserver = new Observer<RequestResponseResource<String>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<String> responseResource) {
                if (responseResource != null) {
                    switch (responseResource.getStatus()) {
                        case SUCCESS:
                            mTopbar.setProgressVisibleOnlyAccept(false);
                            if (imageIntentHandler != null) {
                                imageIntentHandler.cleanPhotoImageFile();
                            }

                            activityCallback.setProgressVisibility(false);

                            if (formModel.hasFragmentRemove) {
                                activityCallback.removeLastFragment();
                            }

                            if (formModel.successMessage != null && !formModel.successMessage.isEmpty()) {
                                Toast.makeText(context, formModel.successMessage, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case ERROR:
                            activityCallback.setProgressVisibility(false);
                            handleError(responseResource);
                            break;
                        default:
                            break;
                    }
                }
            }
        };

    }

    /**
     * Handles the response to a resubmission triggered by a flagged field. Returned fields are
     * merged into the view model's list; a success without a form body shows a dedicated error
     * code instead.
     */
    private void initObserverUpdateForm() {
        mPostFormUpdateObserver = new Observer<RequestResponseResource<GenericForm>>() {
            @Override
            public void onChanged(RequestResponseResource<GenericForm> genericFormResource) {
                if (genericFormResource != null) {
                    switch (genericFormResource.getStatus()) {
                        case SUCCESS:
                            activityCallback.setProgressVisibility(false);
                            // Only update the fields that need updating based on user input
                            if (genericFormResource.getData() != null) {
                                mViewModel.updateGenericModelFieldList(genericFormResource.getData().getFields());
                            } else {
                                AlertManager.showErrorCode(context, AlertManager.ErrorCode.NO_FORM_RETURNED_ON_UPDATE);
                            }
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                        case ERROR:
                            activityCallback.setProgressVisibility(false);
                            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Must run before initViewModels, which subscribes getFormObserver; with the wrong order, a
     * null observer would be registered.
     */
    private void initObservers() {
        initObserverGetForm();
        initObserverPostForm();
        initObserverUpdateForm();
        initObserverFieldList();
    }

    /**
     * The accept button posts the form; its visibility is controlled by toggleSubmittable
     * according to the form's submittable flag.
     */
    private void initTopbar() {
        mTopbar = mMainView.findViewById(R.id.topbar_fragment_generic_form);
        mTopbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                postForm();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

    }

    /**
     * Scoping the view model to this fragment keeps it across configuration changes. The Model's
     * request paths are resolved into URLs here, and the update URL may be null when no update
     * path was given.
     */
    private void initViewModels() {
        mViewModel = ViewModelProviders.of(this).get(GenericFormViewModel.class);
        mViewModel.init(formModel.getFormPath(), formModel.getFormPathSubmit(), formModel.getFormPathUpdate(), formModel.formRequestMediaSource, getParentFragmentManager());
        mViewModel.getGenericForm().observe(this, getFormObserver);
    }

    private void initViews() {
        mLayoutFormContainer = mMainView.findViewById(R.id.linearlayout_fragment_generic_container);
    }

    /**
     * The only way to supply the Model; formModel is set before the fragment's view is created.
     */
    public static GenericFormFragment newInstance(Model model) {
        GenericFormFragment fragment = new GenericFormFragment();
        fragment.init(model);
        return fragment;
    }

    /**
     * Posting is gated on all required fields being complete. Each successful check observes a new
     * LiveData returned by postGenericForm. On failure, both progress indicators are reset before
     * the alert is shown.
     */
    private void postForm() {
        if (mViewModel.isAllRequiredFieldsCompleted()) {
            LiveData<RequestResponseResource<String>> postFormLiveData = mViewModel.postGenericForm();
            postFormLiveData.observe(this, mPostFormObserver);
        } else {
            mTopbar.setProgressVisibleOnlyAccept(false);
            activityCallback.setProgressVisibility(false);
            AlertManager.showGenericFormPleaseCompleteAllRequiredFields(context);
        }
    }

    /**
     * Sends the current form data to the update path; the response reaches
     * mPostFormUpdateObserver.
     */
    private void postFormUpdate() {
        LiveData<RequestResponseResource<GenericForm>> updateFormLiveData = mViewModel.postGenericFormUpdate();
        updateFormLiveData.observe(this, mPostFormUpdateObserver);
    }

    /**
     * Attaches input listeners by model type. Spinners post an update only for changes made by the
     * user on fields flagged for resubmission. Selectable text hints get a listener that does
     * nothing. Multiple pickers post an update for flagged fields whatever the change type. Other
     * model types get no listener here.
     */
    private void registerUserInputCallback(List<BaseViewContainerModel> formFields) {
        for (BaseViewContainerModel model : formFields) {
            if (model instanceof CustomGenericFormSpinnerModel) {
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel model, String input, FormViewInputChangeType changeType) {
                        if (changeType == FormViewInputChangeType.USER) {
                            if (model.getAssociatedDataModel() instanceof GenericFormField) {
                                // If the field changed should invoke the update-mechanism. Post the form with the same data as get-form
                                if (((GenericFormField) model.getAssociatedDataModel()).getShouldResubmit()) {
                                    postFormUpdate();
                                }
                            }
                        }
                    }
                });
            } else if (model instanceof CustomFormSelectableTextHintModel) {
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel model, String input, FormViewInputChangeType changeType) {
                    }
                });
            } else if (model instanceof FormViewMultiplePickerModel) {
                model.setOnInputChanged(new OnFormViewInputChanged() {
                    @Override
                    public void onUserInputChanged(BaseViewContainerModel model, String input, FormViewInputChangeType changeType) {
                        if (model.getAssociatedDataModel() instanceof GenericFormField) {
                            if (((GenericFormField) model.getAssociatedDataModel()).getShouldResubmit()) {
                                postFormUpdate();
                            }
                        }
                    }
                });
            }
        }
    }

    private void setupListeners() {

    }

    private void setupViewValues() {
    }

    /**
     * A new handler is built per request, tied to the current profile id. The button's title and
     * the multi-select flag shape the picker intent, and intentID comes back as the request code
     * in onActivityResult.
     */
    private void startImageIntent(CustomSimpleTextButtonModel model, int intentID, boolean allowMultiple) {

        imageIntentHandler = new ImageIntentHandler(context, Profile.getInstance().id);

        String title = model.getTitle();

        Intent mediaLibraryIntent = imageIntentHandler.openPhotoRequest(title, allowMultiple);

        startActivityForResult(mediaLibraryIntent, intentID);
    }

    /**
     * Shows a local image in the mini gallery. The one MediaItem is given a random UUID file name
     * ending in .jpg and points at the model's image URI. The list is passed through preferences
     * under the miniGalleryWrite key rather than in the intent. The cast requires the container
     * model to be a CustomGenericIconValueModel.
     */
    private void startViewImageIntent(BaseViewContainerModel containerModel) {
        MediaItem mediaItem = new MediaItem();

        String fileName = UUID.randomUUID().toString() + ".jpg";
        mediaItem.setDescription("");
        mediaItem.setFileName(fileName);
        mediaItem.setFileSize(1L);
        mediaItem.setLocal(true);
        mediaItem.setImageUrl(((CustomGenericIconValueModel) containerModel).getImageUri().toString());
        mediaItem.setUploadDate(new Date());
        mediaItem.setType(MediaItem.MediaType.Image);
        mediaItem.setTitle(fileName);

        ArrayList<MediaItem> arrayList = new ArrayList<>();

        arrayList.add(mediaItem);

        Intent miniGalleryActivity = new Intent(context, MiniGalleryActivity.class);
        PrefUtils.saveSerializeable(context, "miniGalleryWrite", arrayList);
        // The list holds only this item, so the index is 0.
        miniGalleryActivity.putExtra("index", arrayList.indexOf(mediaItem));
        miniGalleryActivity.putExtra("showDots", false);
        context.startActivity(miniGalleryActivity);
    }

    /**
     * Shows or hides the accept button that triggers postForm.
     */
    private void toggleSubmittable(boolean isSubmittable) {
        mTopbar.setRightVisibility(isSubmittable);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_generic_form, container, false);
        initViews();
        initObservers();
        initViewModels();
        setupViewValues();
        setupListeners();
        initTopbar();
        return mMainView;
    }

    @Override
    public void normalResume() {

    }

    public String getSuccessMessage() {
        return formModel.successMessage;
    }

    /**
     * Returns the hasFragmentRemove flag from the Model.
     */
    public boolean hasResponseText() {
        return formModel.hasFragmentRemove;
    }

    /**
     * Results with other request codes or a result other than RESULT_OK are ignored. With no data
     * URI and no clip data, the result is taken as a camera capture and read from the handler's
     * photo URI. Clip data is handled item by item; for example, three selected images produce
     * three addPictureModel calls. A lone data URI goes through the same path once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == INTENT_REQUEST_CHOOSE_MEDIA || requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) && resultCode == Activity.RESULT_OK) {
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                // imageIntentHandler was set by startImageIntent, which launched the request that
                // produced this result.
                Uri inputUri = imageIntentHandler.getCameraPhotoUri();
                if (inputUri != null) {
                    if (requestCode == INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA) {
                        mViewModel.addPictureModel(inputUri);
                    } else {
                        mViewModel.switchPictureModel(inputUri);
                    }
                }
            } else {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        handleResponseUri(requestCode, clipData.getItemAt(i).getUri());
                    }
                } else {
                    handleResponseUri(requestCode, data.getData());
                }
            }
        }
    }

    @Override
    public void onContainerModelGet(BaseViewContainerModel model) {
        // Save the containermodel
        mViewModel.setCurrentContainerModel(model);

        if (model.getAssociatedDataModel() instanceof GenericFormField) {
            GenericFormField formField = (GenericFormField) model.getAssociatedDataModel();
            switch (formField.getFieldType()) {
                // Text is written straight into the view model's field map. The observers skip
                // rebuilding while a text input is current, so typing keeps its views.
                case InputText:
                case InputMultipleLineText:
                    mViewModel.updateGenericModelFieldMap(model);
                    break;
                // The field's JSON metadata configures the picker, and the chosen date comes back
                // through onDateSet on this fragment.
                case InputDate:
                    String meta = formField.getMetadata();
                    FormFieldInputDateMeta dateInputMetaData = new Gson().fromJson(meta, FormFieldInputDateMeta.class);
                    SimpleDialogBuildUtils.buildDatePickerDialog(context, this, dateInputMetaData);
                    break;
                case InputImage:
                    // A button model means no image has been picked yet, so the picker opens. Any
                    // other model is an existing image, which gets the show and delete action
                    // sheet.
                    if (model instanceof CustomSimpleTextButtonModel) {
                        handleImageIntent((CustomSimpleTextButtonModel) model, formField, INTENT_REQUEST_CHOOSE_MEDIA, false);
                    } else {
                        handleImageClicked(model, formField);
                    }
                    break;
                case InputImages:
                    if (model instanceof CustomSimpleTextButtonModel) {
                        handleImageIntent((CustomSimpleTextButtonModel) model, formField, INTENT_REQUEST_CHOOSE_MULTIPLE_MEDIA, true);
                    } else {
                        handleImageClicked(model, formField);
                    }
                    break;
                case InputSignature:
                    // The signature screen opens on top of the form. When the user accepts, the
                    // bitmap is written to disk, its URI replaces the signature model, and the
                    // signature screen is removed.
                    if (model instanceof CustomSimpleTextButtonModel) {
                        DigitalSignatureFragment digitalSignatureFragment = DigitalSignatureFragment.newInstance(new DigitalSignatureFragment.OnSignatureDone() {
                            @Override
                            public void onSignatureAccepted(@Nullable Bitmap signature) {
                                Uri imageUri = FileManager.Companion.writeBitmapToDisc(signature, context);
                                mViewModel.switchSignatureModel(imageUri);
                                activityCallback.removeLastFragment();
                            }
                        });
                        activityCallback.switchFragment(digitalSignatureFragment);
                    } else {
                        handleImageClicked(model, formField);
                    }
                    break;
                case InputContract:
                    // The contract file is described as JSON in the field's default value. An
                    // error alert is shown only when both the extension and the file name are
                    // empty. Otherwise the preview fragment opens, and a signing result with no
                    // file paths shows a general error.
                    String contractMetaData = formField.getDefaultValue();
                    GenericFormFile formFile = new Gson().fromJson(contractMetaData, GenericFormFile.class);
                    if (TextUtils.isEmpty(formFile.getExtension()) && TextUtils.isEmpty(formFile.getFileName())) {
                        AlertManager.showErrorCode(context, "100");
                    } else {
                        DigitalSignaturePreview.Model contractSignModel = new DigitalSignaturePreview.Model(formFile, new DigitalSignaturePreview.OnContractSigningComplete() {
                            @Override
                            public void onSignatureAccepted(@NotNull DigitalSignaturePreview.SignType signType, @NotNull List<String> filePaths, @NotNull Object formFieldAssociatedDataModel) {
                                if (filePaths.size() > 0) {
                                    handleContract(signType, filePaths, formFieldAssociatedDataModel);
                                } else {
                                    Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, formField, formModel.formRequestMediaSource);
                        DigitalSignaturePreview digitalSignaturePreview = DigitalSignaturePreview.Companion.newInstance(contractSignModel);
                        activityCallback.switchFragment(digitalSignaturePreview);
                    }
                    break;
                case ShowImage:
                    // Read-only image: only offer to view it
                    DialogItemModel showImageDialogItemModel = getViewItemDialogItem();
                    ArrayList<DialogItemModel> showImageDialogItems = new ArrayList<>();
                    showImageDialogItems.add(showImageDialogItemModel);
                    buildInputImageAttachmentChoiceDialog(model, showImageDialogItems);
                    break;
                // The file description is also JSON in the default value. The download name joins
                // the name and extension without a separator, so name "report" and extension
                // ".pdf" give "report.pdf". The URL is built from the file's id and the name of
                // the Model's media source.
                case ShowFile:
                    String fileMetaData = formField.getDefaultValue();
                    GenericFormFile genericFormFile = new Gson().fromJson(fileMetaData, GenericFormFile.class);
                    BaseAttachment baseAttachment = new FeedAttachment();
                    baseAttachment.FileName = genericFormFile.getFileName() + genericFormFile.getExtension();
                    FileAttachmentDownloadManager fileAttachmentDownloadManager = new FileAttachmentDownloadManager(context);
                    HashMap<UrlHandler.FormatTypes, String> map = new HashMap<>();
                    map.put(UrlHandler.FormatTypes.ObjectId, genericFormFile.getId());
                    map.put(UrlHandler.FormatTypes.NemBornMediaType, formModel.formRequestMediaSource.name());
                    fileAttachmentDownloadManager.downloadFileAndLaunch(baseAttachment, UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(map));
                case Unknown:
                default:
                    break;
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = DateUtil.getSetCalendar(year, month, dayOfMonth);
        String dateStringFormatToUse = "yyyy-MM-dd'T'HH:mm:ss";
        String formattedLocalDate = DateUtil.getFormattedDateStringFromCalendar(dateStringFormatToUse, Config.locale, c);

        String displayDate = DateUtil.getDeviceLocaleFormattedDateString(SimpleDateFormat.MEDIUM, LocaleUtils.getAppLocale(), c);

        CustomFormSelectableTextHintModel customFormSelectableTextHintModel = (CustomFormSelectableTextHintModel) mViewModel.getCurrentContainerModel();

        customFormSelectableTextHintModel.setButtonHint(displayDate);
        customFormSelectableTextHintModel.setValueData(formattedLocalDate);

        mViewModel.updateGenericModelFieldMap(customFormSelectableTextHintModel);
    }

    @Override
    public void onDestroy() {
        // Deletes the temporary camera photo even if the form was never posted.
        super.onDestroy();
        if (imageIntentHandler != null) {
            imageIntentHandler.cleanPhotoImageFile();
        }
    }

    /**
     * Configuration given to newInstance. It is an inner class, so it is created with an outer
     * fragment instance.
     */
    public class Model {

        public UrlHandler.RequestPath formPath;
        public UrlHandler.RequestPath formPathSubmit;
        public UrlHandler.RequestPath formPathUpdate;
        public NemBornMediaType formRequestMediaSource;
        /**
         * Placeholder values substituted into all three request paths when they are turned into
         * URLs.
         */
        public Map<UrlHandler.FormatTypes, String> formRequestParams;

        /**
         * A null value keeps the server's submittable flag, while a non-null value replaces it.
         */
        public Boolean overrideIsSubmittable;
        /**
         * When true, each successful post also removes the last fragment; handleContract sets it
         * to true as well.
         */
        public boolean hasFragmentRemove;
        /**
         * Toasted after a successful post; a null or empty value shows nothing.
         */
        public String successMessage;

        public Model(UrlHandler.RequestPath formPath, UrlHandler.RequestPath postFormPath, UrlHandler.RequestPath postFormPathUpdate, Map<UrlHandler.FormatTypes, String> formRequestParams, NemBornMediaType requestMediaSource, Boolean overrideIsSubmittable, boolean hasFragmentRemove, String successMessage) {
            this.formPath = formPath;
            this.formPathSubmit = postFormPath;
            this.formPathUpdate = postFormPathUpdate;
            this.formRequestParams = formRequestParams;
            this.formRequestMediaSource = requestMediaSource;
            this.overrideIsSubmittable = overrideIsSubmittable;
            this.hasFragmentRemove = hasFragmentRemove;
            this.successMessage = successMessage;
        }

        /**
         * formPath and formPathSubmit must be non-null; only the update path is allowed to be
         * missing, in which case its getter returns null.
         */
        public String getFormPath() {
            return formPath.getFormattedUrl(formRequestParams);
        }

        public String getFormPathSubmit() {
            return formPathSubmit.getFormattedUrl(formRequestParams);
        }

        public String getFormPathUpdate() {
            return formPathUpdate != null ? formPathUpdate.getFormattedUrl(formRequestParams) : null;
        }
    }
}
