package app.ui.genericform.dialogs;

import android.content.DialogInterface;

import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

public final class GenericFormDialogListener implements DialogInterface.OnClickListener {
    public static final GenericFormDialogListener INSTANCE = new GenericFormDialogListener();

    @Override
    public final void onClick(DialogInterface di, int i) {
        int intentRequestNone = GenericFormFragment.INTENT_REQUEST_NONE;
    }
}
