/*
 * Dialog button handler that closes the dialog whatever button was pressed; one shared stateless
 * instance is reused.
 */
package app.ui.accessmanagement.listeners;

import android.content.DialogInterface;

public final class DismissRoleDialogListener implements DialogInterface.OnClickListener {
    public static final DismissRoleDialogListener INSTANCE = new DismissRoleDialogListener();

    @Override
    public final void onClick(DialogInterface di, int i) {
        di.dismiss();
    }
}
