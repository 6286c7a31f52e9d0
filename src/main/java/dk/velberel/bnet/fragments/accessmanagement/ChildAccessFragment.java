/*
 * Shows the signed-in profile's children as a list, each marked as having access or not, and opens
 * a role access form for a child when it is tapped. getRealView inflates the layout, sets up the
 * top bar and list, creates two observers and only then gets the view model and subscribes to the
 * profile's existing role users. On success those roles are matched by id against the Profile
 * singleton's children to build the list rows. A tap stores the selected child in the view model
 * and subscribes to that child's created roles; their success opens RoleAccessFormFragment with
 * the child's matching role or a blank one.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.adapters.GenericAdapter;
import dk.velberel.bnet.adapters.UserItemHolder;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.models.UserDescriptionModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildAccessFragment extends BaseAccessManagementFragment implements OnUserItemClickListener {
    //VIEWS
    private View mMainView;
    private RecyclerView mRecycleView;


    //VIEWMODELS
    private UserAccessViewModel mUserAccessViewModel;

    //OBSERVERS
    private Observer<RequestResponseResource<List<RoleUserModel>>> mChildCreatedUserRoleObserver;
    /**
     * Receives the role users that already exist for the profile and turns them into the list
     * rows; the other observer handles the roles created for a single tapped child.
     */
    private Observer<RequestResponseResource<List<RoleUserModel>>> mExistingRoleUserObserver;

    public static ChildAccessFragment newInstance(){
        ChildAccessFragment childAccessFragment = new ChildAccessFragment();
        childAccessFragment.init();
        return childAccessFragment;
    }

    private void init(){
    }

    @Override
    public void normalResume() {}

    @Nullable
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because the top bar, the list and the returned view are all looked up
        // from mMainView.
        mMainView = inflater.inflate(R.layout.fragment_user_management, container, false);
        initTopbar();
        initViews();
        // Must run before initViewModels, which passes mExistingRoleUserObserver to observe
        // straight away.
        initObservers();
        initViewModels();
        return mMainView;
    }

    private void initTopbar(){
        MenuTopbar menuTopbar = mMainView.findViewById(R.id.topbar_fragment_user_management);
        menuTopbar.setTitle(getString(R.string.more_menu_child_access_management));
    }

    private void initViews(){
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_user_management);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecycleView.setLayoutManager(layoutManager);
    }

    private void initAdapter(List<UserObjectModel> userObjectModelList){

        // A new adapter is built and set on each successful load, so the list shows only the
        // latest rows.
        GenericAdapter<UserObjectModel> adapter = new GenericAdapter<UserObjectModel>(context, userObjectModelList) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_selection_item,parent,false);
                return new UserItemHolder(view);
            }

            @Override
            public void onBindData(@NonNull RecyclerView.ViewHolder holder, final UserObjectModel item, final int position) {
                UserItemHolder userHolder = (UserItemHolder) holder;

                userHolder.getDisplayName().setText(item.getName());
                // Tapping a row hands that row's model to onUserItemClick, which uses its object
                // id to find the child.
                userHolder.getMainView().setOnClickListener(v -> ChildAccessFragment.this.onUserItemClick(item));
                userHolder.getProfilePicture().setInitials(GeneralUtils.getInitials(item.getName()));
                userHolder.getProfilePicture().setImageUrl(item.getProfileImageUrl(), VolleySingleton.getInstance().getImageLoader());
                userHolder.getDescription().setText(item.getDescription().getDescriptionText());
                // The colour is stored as a resource id in the description model and is resolved
                // to a colour value here.
                userHolder.getDescription().setTextColor(ChildAccessFragment.this.context.getResources().getColor(item.getDescription().getColorResource()));
            }
        };
        mRecycleView.setAdapter(adapter);
    }

    private void initObservers(){
        mChildCreatedUserRoleObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
            @Override
            public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> userRoleResource) {
                // Progress is hidden on every update and shown again only for LOADING, so a null
                // resource, SUCCESS or ERROR all leave it hidden.
                activityCallback.setProgressVisibility(false);
                if (userRoleResource != null){
                    switch(userRoleResource.getStatus()){

                        case SUCCESS:
                            // The selected child was stored in the view model by onUserItemClick
                            // before this observer was attached, and getSelectedChildRole reads it
                            // again.
                            RoleAccessFormFragment roleAccessFormFragment = RoleAccessFormFragment.newInstance(getSelectedChildRole(userRoleResource.getData()), mUserAccessViewModel.getSelectedChild(), RoleAccessManagementType.CHILD_ACCESS);
                            activityCallback.switchFragment(roleAccessFormFragment);
                            break;
                        case ERROR:
                            UserAccessErrorHelper.handleErrorMessages(userRoleResource.getStatusCode(), context);
                            break;
                        case LOADING:
                            activityCallback.setProgressVisibility(true);
                            break;
                    }
                }

            }
        };

       mExistingRoleUserObserver = new Observer<RequestResponseResource<List<RoleUserModel>>>() {
           @Override
           public void onChanged(@Nullable RequestResponseResource<List<RoleUserModel>> listResource) {
               activityCallback.setProgressVisibility(false);
               if (listResource != null){
                   switch(listResource.getStatus()){

                       case SUCCESS:
                           // The child list is read from the Profile singleton when the response
                           // arrives, not when the request was made.
                           initAdapter(getChildRoleList(Profile.getInstance().childList, listResource.getData()));
                           break;
                       case ERROR:
                           UserAccessErrorHelper.handleErrorMessages(listResource.getStatusCode(), context);
                           break;
                       case LOADING:
                           activityCallback.setProgressVisibility(true);
                           break;
                   }
               }
           }
       };
    }

    private void initViewModels(){
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
        // Observing with the view lifecycle owner ties updates to the fragment's view, so they
        // stop once that view is destroyed.
        mUserAccessViewModel.getExistingRoleUsers(Profile.getInstance().id).observe(getViewLifecycleOwner(), mExistingRoleUserObserver);
    }

    @Override
    public void onUserItemClick(UserObjectModel userObjectModels) {
        // Stored before subscribing because the created-roles observer reads the selected child
        // from the view model when it builds the form.
        mUserAccessViewModel.setSelectedChild(Profile.getInstance().getChildById(userObjectModels.getUserObjectId()));
        mUserAccessViewModel.getChildCreatedUserRoles(userObjectModels.getUserObjectId()).observe(getViewLifecycleOwner(),mChildCreatedUserRoleObserver);
    }

    private List<UserObjectModel> getChildRoleList(List<Child> childList, List<RoleUserModel> listResource) {
        return parseToUserModel(childList,listResource);
    }

    private List<UserObjectModel> parseToUserModel(List<Child> childList, List<RoleUserModel> listResource) {
        List<UserObjectModel> userObjectModels = new ArrayList<>();
        // Rows keep the order of childList, and each starts as no access. For example, children
        // with ids 1 and 2 and one role with object id 2 give row 1 "no access" and row 2 "has
        // access".
        for (Child child : childList){
            UserObjectModel userObjectModel = new UserObjectModel<>(child.id, child.name, child.profileImageUrl);
            userObjectModel.setProfileImageUrl(child.getProfileImageUrl());
            userObjectModels.add(userObjectModel);
            String descriptionString = getString(R.string.more_menu_child_access_management_no_access);
            userObjectModel.setDescription(new UserDescriptionModel(descriptionString, R.color.grayed_out_text));
            for (RoleUserModel roleUserModel : listResource){
                if (child.id == roleUserModel.getObjectId()){
                    // Several matching roles only set the same text again, and both states use the
                    // same grey colour, so only the text tells them apart.
                    userObjectModel.setDescription(new UserDescriptionModel(getString(R.string.more_menu_child_access_management_has_access), R.color.grayed_out_text));
                }

            }
        }
        return userObjectModels;
    }

    /**
     * Returns the first role whose object id equals the selected child's id, after setting its
     * access flag to true.
     */
    private RoleUserModel getSelectedChildRole(List<RoleUserModel> data) {
        if (data != null){
            for (RoleUserModel roleUserModel : data){
                if (roleUserModel.getObjectId() == mUserAccessViewModel.getSelectedChild().id){
                    roleUserModel.setHasAccess(true);
                    return roleUserModel;
                }
            }}
        // Used when data is null or has no role for the child: a blank Child role for the child's
        // id, with empty strings, the current date, Gender.Unknown and empty login credentials.
        return new RoleUserModel(mUserAccessViewModel.getSelectedChild().id, "", "", "", "", "", new Date(), Gender.Unknown, UserRoleType.Child.toString(), new RoleUserLoginCredentialsModel("",""));
    }
}
