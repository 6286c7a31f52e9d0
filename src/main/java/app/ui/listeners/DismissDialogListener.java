package app.ui.listeners;

import android.content.DialogInterface;

import dk.velberel.bnet.activities.BNetActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface di, int i) {
        int resultCode = BNetActivity.ACTIVITY_RESULT;
        di.dismiss();
    }
}
