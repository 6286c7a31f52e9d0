/*
 * Shows the roles attached to one child in a swipeable list and lets the user add or remove them.
 * getRealView builds the toolbar, the observers, the view model subscription and the views, and
 * the first SUCCESS for the child's roles builds the adapter and swipe helper. The add button asks
 * for suggested roles: an empty or missing filtered result opens a blank form fragment, otherwise
 * a dialog offers "add new" plus the existing roles, and a successful attach reloads the child's
 * roles into the existing adapter. Swiping a row, or picking remove from its action sheet, asks
 * for confirmation, then calls endUserRole and drops the row from both the adapter and the view
 * model's cached list.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.accessmanagement.listeners.RoleUserClickListener;
import app.ui.accessmanagement.listeners.UserRoleAccessObserver;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericSwipeableAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnRoleItemClickListener;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.GenericSimpleItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the click target for the toolbar add button through onClick, and for each row through
 * onRoleItemClick, which the row's RoleUserClickListener receives along with the item and its
 * bound position.
 */
public class UserRoleAccessListFragment extends BaseFragment implements OnRoleItemClickListener, View.OnClickListener {
    private View mMainView;
    private UserAccessViewModel mUserAccessViewModel;
    private RecyclerView mRecycleView;
    private GenericSwipeableAdapter<RoleUserModel> mAdapter;
    /**
     * Receives the suggested roles and decides between the choice dialog and the blank form.
     */
    private Observer<RequestResponseResource<List<BasicRoleUserModel>>> mChildSuggestedUserRolesObserver;
    /**
     * Set only through newInstance. Its id is read when roles are first loaded and after each
     * attach, and the object is passed on to the form fragment.
     */
    private Child mSelectedChild;
    private Observer<RequestResponseResource<String>> mEndUserRoleObserver;
    private Observer<RequestResponseResource<List<RoleUserModel>>> mRoleUserCreatedObserver;
    private Observer<RequestResponseResource<List<RoleUserModel>>> mRoleUserAttachedToChildObserver;
    private Observer<RequestResponseResource<String>> mRoleUserAttachedObserver;

    /**
     * Stores the child on a field of the new instance rather than in a Bundle of arguments.
     */
    public static Fragment newInstance(Child selectedChild) {
        UserRoleAccessListFragment userRoleAccessListFragment = new UserRoleAccessListFragment();
        userRoleAccessListFragment.init(selectedChild);
        return userRoleAccessListFragment;
    }

    private void init(Child pSelectedChild) {
        this.mSelectedChild = pSelectedChild;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_user_management_role_list, container, false);
        initToolbar();
        initObservers();
        initViewModel();
        initViews();
        return mMainView;
    }

    private void initObservers() {
        // Every observer here first hides the progress indicator and shows it again only for
        // LOADING, so the indicator follows the latest status. A null resource is ignored.
        mChildSuggestedUserRolesObserver = new Observer<RequestResponseResource<List<BasicRoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<BasicRoleUserModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case SUCCESS:
                            // Null data is handled the same way as an empty filtered list: the
                            // user goes straight to the form for a new role.
                            if (listRequestResponseResource.getData() != null) {
                                List<BasicRoleUserModel> filteredList = mUserAccessViewModel.getBasicFilteredUserRoleData(listRequestResponseResource.getData());
                                if(filteredList.size() == 0) //No existing roles to attach, so go straight to the form for a new role
                                    switchToRoleAccessFormFragment();
                                else {
                                    buildMultipleChoiceRoleDialog(filteredList);
                                }
                            }
                            else
                                switchToRoleAccessFormFragment();

                            break;
                        case ERROR:
                            // Errors are turned into user messages from the status code alone.
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };

        // Handles the result of endUserRole. The row has already been removed locally by
        // clearUserRole before this result arrives.
        mEndUserRoleObserver = new UserRoleAccessObserver(this);


        // First load of the child's roles. On SUCCESS it caches the filtered list in the view
        // model, then builds the adapter, the empty-state image and the swipe helper from that
        // cache.
        mRoleUserCreatedObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case SUCCESS:
                            // Objects.requireNonNull throws NullPointerException if a SUCCESS
                            // carries no data.
                            List<RoleUserModel> filteredList = mUserAccessViewModel.getFilteredUserRoleData(Objects.requireNonNull(listRequestResponseResource.getData()));
                            mUserAccessViewModel.setChildAssociatedRoles(filteredList);
                            initAdapter();
                            setEmptyStatus();
                            // Must follow initAdapter, because the touch helper callback wraps
                            // mAdapter.
                            initTouchHelper();
                            break;
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };

        // Reload after an attach. It reuses the adapter built at first load through updateAdapter,
        // so mAdapter must already exist when this fires.
        mRoleUserAttachedToChildObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listRequestResponseResource) {
                activityCallback.setProgressVisibility(false);

                if (listRequestResponseResource != null) {
                    switch (listRequestResponseResource.getStatus()) {
                        case SUCCESS:
                            List<RoleUserModel> filteredList = mUserAccessViewModel.getFilteredUserRoleData(Objects.requireNonNull(listRequestResponseResource.getData()));
                            mUserAccessViewModel.setChildAssociatedRoles(filteredList);
                            updateAdapter();
                            break;
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(listRequestResponseResource.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };

        // Result of attaching an existing role to the child. On SUCCESS it fetches the child's
        // roles again and routes them to mRoleUserAttachedToChildObserver, which refreshes the
        // list.
        mRoleUserAttachedObserver = new Observer<RequestResponseResource<String>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<String> stringRequestResponseResource) {
                activityCallback.setProgressVisibility(false);
                if (stringRequestResponseResource != null) {
                    switch (stringRequestResponseResource.getStatus()) {
                        case SUCCESS:
                            mUserAccessViewModel.getChildCreatedUserRoles(mSelectedChild.id).observe(getViewLifecycleOwner(), mRoleUserAttachedToChildObserver);

                            break;
                        case ERROR:
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }
            }
        };
    }


    private void initAdapter() {
        // The adapter works on a LinkedList copy of the view model's list. Removals in the adapter
        // therefore do not reach the view model until clearUserRole writes them back.
        mAdapter = new GenericSwipeableAdapter<RoleUserModel>(context, new LinkedList<>(mUserAccessViewModel.getChildAssociatedRoles())) {
            // Drag flags are 0, so rows cannot be reordered. The only swipe allowed is toward the
            // start edge.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //Return allowed swipe directions
                return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.START);
            }

            // While swiping, the main container slides by dX, and the negative background,
            // anchored to the parent's end, is given a width of abs(dX) to fill the gap. For
            // example, dX = -120 shifts the row 120 px and makes the background 120 px wide. Other
            // action states draw nothing here.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                UserItemHolder holder = (UserItemHolder) viewHolder;
                switch (actionState) {
                    case ItemTouchHelper.ACTION_STATE_SWIPE:
                        holder.getMainContainer().setTranslationX(dX);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.abs(dX), holder.getMainContainer().getHeight());
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                        holder.getNegativeBackground().setLayoutParams(layoutParams);
                        break;
                    default:
                        break;
                }
            }

            // The holder resets its own views once the swipe or drag gesture ends.
            @Override
            public void onItemClear(RecyclerView.ViewHolder viewHolder) {
                UserItemHolder holder = (UserItemHolder) viewHolder;
                holder.onItemClear();
            }


            // A swipe does not remove the row; the confirmation dialog decides whether it is
            // removed or restored.
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder holder, int position, int direction) {
                buildRoleUserDeleteDialog(position);
            }

            @Override
            public RecyclerView.ViewHolder setViewHolder(final ViewGroup pParent, int viewType) {
                View view = LayoutInflater.from(pParent.getContext()).inflate(R.layout.user_selection_item, pParent, false);
                return new UserItemHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder incomingHolder, RoleUserModel val, int position) {
                UserItemHolder holder = (UserItemHolder) incomingHolder;
                holder.getDisplayName().setText(val.getDisplayName());
                // The listener captures the position at bind time. That position is later used to
                // read and remove the adapter item.
                holder.getMainView().setOnClickListener(new RoleUserClickListener(UserRoleAccessListFragment.this, val, position));
                // The avatar shows initials built from the display name instead of an image.
                holder.getProfilePicture().setInitials(GeneralUtils.getInitials(val.getDisplayName()));
                holder.setArrowVisibility(false);
            }


        };

        mRecycleView.setAdapter(mAdapter);
    }

    /**
     * The toolbar's ADD button reuses onClick with a null view, and onClick never reads the view.
     */
    private void initToolbar() {
        ((MenuTopbar) mMainView.findViewById(R.id.toolbar_fragment_user_management)).registerRightButton(
                new MenuTopbar.OnMenuRightClicked() {
                    @Override
                    public void onMenuRightClick() {
                        onClick(null);
                    }
                },
                MenuTopbar.MenuButtonType.ADD
        );
    }

    /**
     * Attaches swiping to the recycler view through a callback that delegates to mAdapter's
     * overridden methods.
     */
    private void initTouchHelper() {
        GenericSimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new GenericSimpleItemTouchHelperCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    /**
     * The view model is scoped to this fragment. It is initialised and given the selected child
     * before the first role request is observed.
     */
    private void initViewModel() {
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
        mUserAccessViewModel.setSelectedChild(mSelectedChild);
        mUserAccessViewModel.getChildCreatedUserRoles(mSelectedChild.id).observe(getViewLifecycleOwner(), mRoleUserCreatedObserver);
    }

    private void initViews() {
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(mLayoutManager);
    }

    /**
     * The empty-state image is driven by the view model's cached list, which clearUserRole and
     * both role observers keep updated.
     */
    private void setEmptyStatus() {
        ImageView presentationImage = mMainView.findViewById(R.id.imageview_presentation_empty);
        if (mUserAccessViewModel.getChildAssociatedRoles().isEmpty()) {
            presentationImage.setVisibility(View.VISIBLE);
        } else {
            presentationImage.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the form with a blank RoleUserModel: id 0L, empty strings, the current date,
     * Gender.Unknown, the Child role type and empty login credentials, in USER_ROLE_ACCESS mode.
     */
    private void switchToRoleAccessFormFragment() {
        RoleAccessFormFragment userRoleAccessFormFragment = RoleAccessFormFragment.newInstance(new RoleUserModel(0L, "", "", "", "", "", new Date(), Gender.Unknown, UserRoleType.Child.toString(), new RoleUserLoginCredentialsModel("", "")), mSelectedChild, RoleAccessManagementType.USER_ROLE_ACCESS);
        activityCallback.switchFragment(userRoleAccessFormFragment);
    }

    @Override
    public void onClick(View view) {
        // Requests suggested roles for the Profile singleton's id and the view model's selected
        // child. The result drives mChildSuggestedUserRolesObserver.
        mUserAccessViewModel.getSuggestedUserRoles(Profile.getInstance().id, mUserAccessViewModel.getSelectedChild().id).observe(getViewLifecycleOwner(), mChildSuggestedUserRolesObserver);
    }

    /**
     * Shared by the swipe handler and the row action sheet. It expects itemPosition to still refer
     * to the row shown to the user.
     */
    public void buildRoleUserDeleteDialog(int itemPosition){
        String headerLabel = getString(R.string.more_menu_user_administration_close_user_access);
        String closeMessage = context.getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_user_access);
        String removeAccept = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_accept);
        String removeDeny = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_deny);

        AlertDialog.Builder builder = new CustomMessageDialog(context, headerLabel, closeMessage);
        builder.setPositiveButton(removeAccept, (dialog, which) ->  clearUserRole(mAdapter, itemPosition));
        // Declining rebinds the swiped row, so it is drawn in place again instead of staying
        // swiped away.
        builder.setNegativeButton(removeDeny, (dialog, which) -> mAdapter.notifyItemChanged(itemPosition));

        builder.show();
    }

    /**
     * The item is read from the adapter before removeItem; after removal, the same position would
     * point at the next row. The reduced list is then written back to the view model, so the empty
     * state and later reloads see it without waiting for the endUserRole result.
     */
    private void clearUserRole(GenericSwipeableAdapter<RoleUserModel> adapter, int itemPosition) {
        mUserAccessViewModel.endUserRole(adapter.getItem(itemPosition)).observe(getViewLifecycleOwner(), mEndUserRoleObserver);

        adapter.removeItem(itemPosition);
        adapter.notifyDataSetChanged();
        mUserAccessViewModel.setChildAssociatedRoles(adapter.getItems());

        setEmptyStatus();
    }

    @Override
    public void onRoleItemClick(RoleUserModel item, int itemPosition) {
        CustomMultipleChoiceDialog builder = new CustomMultipleChoiceDialog(context);
        ArrayList<DialogItemModel> dialogItems = new ArrayList<>();
        DialogItemModel itemModel = new DialogItemModel();
        itemModel.setName(getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access));
        itemModel.setColorResource(context.getResources().getColor(R.color.closedRed));
        itemModel.setIdentifier(itemModel.getName());

        dialogItems.add(itemModel);

        builder.init(dialogItems, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        builder.setListViewListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogItemModel item = (DialogItemModel) adapterView.getItemAtPosition(position);
                if (item.getIdentifier().equals(getString(R.string.more_menu_user_administration_action_sheet_role_actions_remove_access))) {
                    buildRoleUserDeleteDialog(itemPosition);
                }
                // The sheet closes after any click, whether or not the remove entry matched.
                builder.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Nothing is refreshed on resume; the list changes only through the observers and local
     * removals.
     */
    @Override
    public void normalResume() {}

    /**
     * Pushes the view model's cached roles into the existing adapter, then recomputes the
     * empty-state image.
     */
    private void updateAdapter(){
        mAdapter.updateData(mUserAccessViewModel.getChildAssociatedRoles());
        setEmptyStatus();
    }
    /**
     * Entry 0 is "add new", with identifier "0". The following entries use each role's objectId as
     * identifier, in the same order as basicRoleUserModels. A real objectId of 0 would therefore
     * be treated as "add new".
     */
    private void buildMultipleChoiceRoleDialog(List<BasicRoleUserModel> basicRoleUserModels){
        CustomMultipleChoiceDialog builder = new CustomMultipleChoiceDialog(context);
        ArrayList<DialogItemModel> dialogItems = new ArrayList<>();
        DialogItemModel addNewItemModel = new DialogItemModel();
        addNewItemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
        addNewItemModel.setIdentifier(String.valueOf(0)); //Identifier 0 marks the "add new" entry
        addNewItemModel.setName(getString(R.string.more_menu_user_administration_action_sheet_add_new));

        dialogItems.add(addNewItemModel);

        for (BasicRoleUserModel item : basicRoleUserModels) {
            DialogItemModel itemModel = new DialogItemModel();
            itemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
            itemModel.setName(item.getDisplayName());
            itemModel.setIdentifier(String.valueOf(item.getObjectId()));

            dialogItems.add(itemModel);
        }
        builder.init(dialogItems, getString(R.string.more_menu_user_administration_action_sheet_role_actions));
        builder.setListViewListener((adapterView, view, position, id) -> {
            DialogItemModel item = (DialogItemModel) adapterView.getItemAtPosition(position);
            if(item.getIdentifier().equals("0"))
                switchToRoleAccessFormFragment();
            else {
                // Dialog positions are offset by one because of the "add new" entry. For example,
                // clicking position 2 reads basicRoleUserModels.get(1).
                String userRoleType = basicRoleUserModels.get(position - 1).getUserRoleyType();
                // The identifier string is parsed back into the int objectId. Integer.parseInt
                // throws NumberFormatException if the value does not fit in an int.
                mUserAccessViewModel.attachUserRoleToChild(Profile.getInstance().id, Integer.parseInt(item.getIdentifier()), userRoleType).observe(getViewLifecycleOwner(), mRoleUserAttachedObserver);
            }
            builder.dismiss();
        });
        builder.show();
    }


}
