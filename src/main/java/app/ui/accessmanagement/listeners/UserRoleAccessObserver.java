/*
 * Tracks request status for a UserRoleAccessListFragment by toggling the progress indicator and
 * reporting errors. Unlike RoleAccessObserver, it hides progress even for a null value and does
 * nothing extra on SUCCESS.
 */
package app.ui.accessmanagement.listeners;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserRoleAccessListFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

public final class UserRoleAccessObserver implements Observer {
    public final UserRoleAccessListFragment fragment;

    @Override
    public final void onChanged(Object value) {
        BaseFragment fragment = this.fragment;
        RequestResponseResource resource = (RequestResponseResource) value;
        // Runs before the null check, so a null value also leaves the indicator hidden.
        fragment.activityCallback.setProgressVisibility(false);
        if (resource != null) {
            RepoRequestStatusType status = resource.getStatus();
            // SUCCESS, and any status that is neither ERROR nor LOADING, ends here with progress
            // off and no message.
            if (status != RepoRequestStatusType.ERROR) {
                if (status == RepoRequestStatusType.LOADING) {
                    fragment.activityCallback.setProgressVisibility(true);
                }
            } else {
                // The status code alone picks the message through UserAccessErrorHelper, shown in
                // the fragment's context.
                UserAccessErrorHelper.handleErrorMessages(resource.getStatusCode(), fragment.context);
            }
        }
    }

    public UserRoleAccessObserver(UserRoleAccessListFragment fragment) {
        this.fragment = fragment;
    }
}
