package dk.velberel.bnet.fragments.accessmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.viewmodels.usermanagement.UserAccessViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment to show a list of child relationships associated to a parent-profile.
 * This list also acts as a selector for the child to display or modify
 */
public class UserAccessManagementFragment extends ChildListFragment {

    private UserAccessViewModel mUserAccessViewModel;
    private Observer<RequestResponseResource<List<RoleUserModel>>> mChildCreatedUserRoleObserver;

    /**
     * Create a new instance of the fragment displaying ChildUsers from current profile to manage/edit
     */
    public static UserAccessManagementFragment newInstance() {
        return new UserAccessManagementFragment();
    }

    /**
     * Init primary viewModels
     */
    private void initViewModels() {
        // Created in onCreateView, before the base class builds the list, so it exists before any
        // item click.
        mUserAccessViewModel = ViewModelProviders.of(this).get(UserAccessViewModel.class);
        mUserAccessViewModel.init();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.initViewModels();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Opens the role access list of the clicked child.
     * The fragment is handed to the activity callback to be displayed.
     *
     * @param item Clicked profile object
     */
    @Override
    public void onUserItemClick(UserObjectModel item) {
        // The child is looked up in the signed-in profile by the clicked item's id, stored in the
        // view model, then passed to the role list fragment.
        mUserAccessViewModel.setSelectedChild(Profile.getInstance().getChildById(item.getUserObjectId()));
        Fragment roleInterface = UserRoleAccessListFragment.newInstance(mUserAccessViewModel.getSelectedChild());
        activityCallback.switchFragment(roleInterface);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated so the base view is set up before the title is applied.
        this.setupTopbar(getString(R.string.more_menu_user_administration), false, false);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void setupTopbar(@NotNull String title, boolean goBackBtn, boolean hasDots) {
        mTopBar.setTitle(title);
    }
}
