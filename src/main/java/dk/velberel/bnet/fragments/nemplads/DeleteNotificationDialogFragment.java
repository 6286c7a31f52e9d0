/*
 * Asks the user to confirm removing a waiting-list notification and, on confirmation, sends it to
 * the server's delete path. The notification travels in the fragment's arguments, built by
 * newInstance, while the result listener is set separately through setCallback and receives the
 * server's Answer. The dialog closes right after the request is sent, without waiting for the
 * response.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Notification;

public class DeleteNotificationDialogFragment extends DialogFragment {

    /**
     * Receives the server's answer to the delete; only setCallback assigns it, so it must be set
     * before the confirm button is pressed.
     */
    private NetworkListener<Answer> callback;

    public static DeleteNotificationDialogFragment newInstance(Notification notification) {
        DeleteNotificationDialogFragment fragment = new DeleteNotificationDialogFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so onCreateDialog can read it back under the same "Notification"
        // key.
        args.putSerializable("Notification", notification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets DialogFragment use its default theme for this style.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        final Notification notification = (Notification) getArguments().getSerializable("Notification");

        alertDialog.setTitle(getString(R.string.nemplads_notification_delete_dialog_title));
        alertDialog.setMessage(getString(R.string.nemplads_notification_delete_dialog_message));

        alertDialog.setPositiveButton(getString(R.string.Slet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
                // Reuses the create-or-delete request with the delete path, so the same
                // Notification fields identify what to remove.
                feedHandles.nemplads_createDeleteNotification(notification, callback, "api/notification/deletenotification");
                dialog.dismiss();
            }
        });

        // A null listener just closes the dialog and sends nothing.
        alertDialog.setNegativeButton(getString(R.string.nemplads_notification_delete_dialog_cancel), null);
        return alertDialog.create();
    }

    public void setCallback(NetworkListener<Answer> callback) {
        this.callback = callback;
    }
}
