/*
 * Click listener bound to one user row: it captures the ChildAccessFragment and the
 * UserObjectModel at construction and forwards each click to onUserItemClick with that user.
 */
package app.ui.accessmanagement.listeners;

import android.view.View;

import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.models.UserObjectModel;

public final class ChildAccessClickListener implements View.OnClickListener {
    public final ChildAccessFragment owner;
    public final UserObjectModel user;

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the user captured at creation picks the target, so a row
        // showing another user needs a new listener.
        owner.onUserItemClick(user);
    }

    public ChildAccessClickListener(ChildAccessFragment owner, UserObjectModel user) {
        this.owner = owner;
        this.user = user;
    }
}
