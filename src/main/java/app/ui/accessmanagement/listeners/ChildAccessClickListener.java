package app.ui.accessmanagement.listeners;

import android.view.View;

import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment$3;
import dk.velberel.bnet.models.UserObjectModel;

public final class ChildAccessClickListener implements View.OnClickListener {
    public final ChildAccessFragment$3 owner;
    public final UserObjectModel user;

    @Override
    public final void onClick(View view) {
        owner.this$0.onUserItemClick(user);
    }

    public ChildAccessClickListener(ChildAccessFragment$3 owner, UserObjectModel user) {
        this.owner = owner;
        this.user = user;
    }
}
