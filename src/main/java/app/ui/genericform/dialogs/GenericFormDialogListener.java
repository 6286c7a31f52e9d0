/*
 * Dialog click handler that does nothing, so only the dialog's own default reaction to the button
 * press takes place; one shared instance.
 */
package app.ui.genericform.dialogs;

import android.content.DialogInterface;

public final class GenericFormDialogListener implements DialogInterface.OnClickListener {
    public static final GenericFormDialogListener INSTANCE = new GenericFormDialogListener();

    @Override
    public final void onClick(DialogInterface di, int i) {
    }
}
