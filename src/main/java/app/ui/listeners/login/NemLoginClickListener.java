/*
 * On click, starts username/password login on NewNemLoginActivity with the current contents of its
 * username and password fields and Boolean.TRUE as the third argument.
 */
package app.ui.listeners.login;

import android.view.View;

import dk.velberel.bnet.activities.login.NewNemLoginActivity;

public final class NemLoginClickListener implements View.OnClickListener {
    public final NewNemLoginActivity activity;

    @Override
    public final void onClick(View view) {
        NewNemLoginActivity activity = this.activity;
        // Both fields are read at click time; no trimming or empty check happens here.
        activity.loginUsernamePassword(activity.mUserView.getText().toString(), activity.mPasswordView.getText().toString(), Boolean.TRUE);
    }

    public NemLoginClickListener(NewNemLoginActivity activity) {
        this.activity = activity;
    }
}
