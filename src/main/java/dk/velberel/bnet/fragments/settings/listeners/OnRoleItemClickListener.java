/*
 * Callback for a tap on a role user row, passing the user and its position.
 */
package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.usermanagement.RoleUserModel;

public interface OnRoleItemClickListener {

  void onRoleItemClick(RoleUserModel user, int position);
}
