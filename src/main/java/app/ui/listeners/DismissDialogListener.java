/*
 * Dialog button handler that dismisses the dialog for any button; the shared instance holds no
 * state.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface di, int i) {
        di.dismiss();
    }
}
