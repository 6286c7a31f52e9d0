/*
 * Callback for a tap on a user row, passing the selected user.
 */
package dk.velberel.bnet.fragments.settings.listeners;

import dk.velberel.bnet.models.UserObjectModel;

public interface OnUserItemClickListener {

  void onUserItemClick(UserObjectModel user);
}
