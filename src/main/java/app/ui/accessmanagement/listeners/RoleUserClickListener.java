package app.ui.accessmanagement.listeners;

import android.view.View;

import dk.velberel.bnet.fragments.accessmanagement.UserRoleAccessListFragment$2;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;

public final class RoleUserClickListener implements View.OnClickListener {
    public final UserRoleAccessListFragment$2 owner;
    public final RoleUserModel roleUser;
    public final int position;

    @Override
    public final void onClick(View view) {
        owner.this$0.onRoleItemClick(roleUser, position);
    }

    public RoleUserClickListener(UserRoleAccessListFragment$2 owner, RoleUserModel roleUser, int position) {
        this.owner = owner;
        this.roleUser = roleUser;
        this.position = position;
    }
}
