/*
 * Click listener for one role row in a UserRoleAccessListFragment: it captures the RoleUserModel
 * and its list position at construction and passes both to onRoleItemClick on each click.
 */
package app.ui.accessmanagement.listeners;

import android.view.View;

import dk.velberel.bnet.fragments.accessmanagement.UserRoleAccessListFragment;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;

public final class RoleUserClickListener implements View.OnClickListener {
    public final UserRoleAccessListFragment owner;
    public final RoleUserModel roleUser;
    /**
     * Fixed at creation and not updated if items shift, so the row must be rebound to refresh it.
     */
    public final int position;

    @Override
    public final void onClick(View view) {
        owner.onRoleItemClick(roleUser, position);
    }

    public RoleUserClickListener(UserRoleAccessListFragment owner, RoleUserModel roleUser, int position) {
        this.owner = owner;
        this.roleUser = roleUser;
        this.position = position;
    }
}
