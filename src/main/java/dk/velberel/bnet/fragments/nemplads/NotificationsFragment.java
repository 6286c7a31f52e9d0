/*
 * Lists a child's notifications and lets the user open the creation screen or remove a
 * notification through a confirmation dialog. onActivityCreated reads childId and loads the list.
 * onCreateView creates the view with the spinner on, and a successful delete reloads the list.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.views.nemplads.NotificationsView;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationsFragment extends Fragment implements NotificationsView.NotificationsListener {

    public int childId;

    public NotificationsView notificationsView;


    /**
     * Loads the child's notifications and replaces the list shown in the view.
     */
    private void updateNotifications() {
        new VolleyFeedHandles(getActivity()).nemplads_getNotifications(childId, new NetworkListener<Notification[]>() {
            @Override
            public void onError(String message, int statusCode) {
                // The spinner is hidden first, even when the fragment is detached, and the early
                // return then skips the toast, which would need an activity.
                notificationsView.setLoading(false);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),
                        message,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Notification[] data) {
                // Arrays.asList returns a fixed-size list, so it is copied into a new ArrayList
                // before it reaches the view.
                ArrayList<Notification> notifications = new ArrayList<>(Arrays.asList(data));
                notificationsView.setNotifications(notifications);
                notificationsView.setLoading(false);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        childId = getArguments().getInt("childId");
        updateNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateNotificationClicked() {
        final Bundle b = new Bundle();
        // The same child is passed on, so the creation screen works on this child's notifications.
        b.putInt("childId", childId);
        final Fragment fragment = new CreateNotificationFragment();
        fragment.setArguments(b);
        ((BNetActivity) getActivity()).switchFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        notificationsView = (NotificationsView) inflater.inflate(R.layout.nemplads_notification_fragment, container, false);
        notificationsView.setNotificationsListener(this);
        notificationsView.setLoading(true);
        return notificationsView;
    }

    @Override
    public void onNotificationClicked(Notification notification) {
        // DialogFragment.show commits this transaction and adds the dialog under the tag
        // "removeDialog".
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DeleteNotificationDialogFragment newFragment = DeleteNotificationDialogFragment.newInstance(notification);
        // Errors are ignored and leave the list unchanged; only a successful answer triggers a
        // reload.
        newFragment.setCallback(new NetworkListener<Answer>() {
            @Override
            public void onError(String message, int statusCode) {

            }

            @Override
            public void acceptResponse(Answer data) {
                updateNotifications();
            }
        });
        newFragment.show(ft, "removeDialog");
    }
}
