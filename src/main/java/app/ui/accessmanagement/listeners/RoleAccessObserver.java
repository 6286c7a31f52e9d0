/*
 * Reacts to status updates of a child-access withdrawal for a RoleAccessFormFragment. Each
 * non-null RequestResponseResource first hides the progress indicator. Then SUCCESS shows a short
 * toast and removes the current fragment, ERROR hands the status code to UserAccessErrorHelper,
 * and LOADING shows progress again. Null values change nothing.
 */
package app.ui.accessmanagement.listeners;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.accessmanagement.RoleAccessFormFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Objects;

public final class RoleAccessObserver implements Observer {
    public final RoleAccessFormFragment fragment;

    @Override
    public final void onChanged(Object value) {
        RoleAccessFormFragment fragment = this.fragment;
        RequestResponseResource resource = (RequestResponseResource) value;
        // Fails fast with NullPointerException if the observer was built without a fragment.
        Objects.requireNonNull(fragment);
        if (resource != null) {
            // Hiding first means every status except LOADING ends with the indicator off.
            fragment.activityCallback.setProgressVisibility(false);
            RepoRequestStatusType status = resource.getStatus();
            if (status != RepoRequestStatusType.SUCCESS) {
                if (status != RepoRequestStatusType.ERROR) {
                    if (status == RepoRequestStatusType.LOADING) {
                        fragment.activityCallback.setProgressVisibility(true);
                    }
                } else {
                    // The status code alone selects the error message, which is shown with the
                    // fragment's context.
                    UserAccessErrorHelper.handleErrorMessages(resource.getStatusCode(), fragment.context);
                }
            } else {
                // getString reads through the fragment, so this runs before removeLastFragment,
                // while the fragment is still attached.
                Toast.makeText(fragment.context, fragment.getString(R.string.more_menu_user_administration_alert_child_access_withdrawn), Toast.LENGTH_SHORT).show();
                // Leaves the form once access is withdrawn.
                fragment.activityCallback.removeLastFragment();
            }
        }
    }

    public RoleAccessObserver(RoleAccessFormFragment fragment) {
        this.fragment = fragment;
    }
}
