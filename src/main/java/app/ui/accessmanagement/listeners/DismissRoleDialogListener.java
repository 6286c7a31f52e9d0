package app.ui.accessmanagement.listeners;

import android.content.DialogInterface;

import dk.velberel.bnet.fragments.accessmanagement.RoleAccessFormFragment;

public final class DismissRoleDialogListener implements DialogInterface.OnClickListener {
    public static final DismissRoleDialogListener INSTANCE = new DismissRoleDialogListener();

    @Override
    public final void onClick(DialogInterface di, int i) {
        int defaultValue = RoleAccessFormFragment.DEFAULT_VALUE;
        di.dismiss();
    }
}
