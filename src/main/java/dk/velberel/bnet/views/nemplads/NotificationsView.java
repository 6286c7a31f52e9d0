/*
 * Shows a list of notifications as tappable rows, each followed by a divider, plus a loading
 * indicator and a create button. The constructors keep the context and an inflater, and
 * onFinishInflate looks up the child views and wires the create button. setLoading and
 * setNotifications therefore work only after inflation has finished. Taps on rows and on the
 * create button go to whatever NotificationsListener is set at the moment of the tap; with none
 * set they are ignored.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.nemplads.Notification;

import java.util.List;

public class NotificationsView extends RelativeLayout {

    /**
     * Read at click time, so it may be set or replaced after the rows have been built.
     */
    private NotificationsListener listener;
    private View scrContentView, pbLoading;
    private LayoutInflater inflater;
    private LinearLayout llNotifications;
    private TextView tvCreateNotification;
    private Context mContext;

    public NotificationsView(Context context) {
        super(context);
        init(context);
    }

    public NotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NotificationsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        scrContentView = findViewById(R.id.scrContentView);
        pbLoading = findViewById(R.id.pbLoading);
        llNotifications = (LinearLayout)findViewById(R.id.llNotifications);
        tvCreateNotification = (TextView)findViewById(R.id.tvCreateNotification);
        tvCreateNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onCreateNotificationClicked();
            }
        });
    }

    /**
     * Swaps the progress indicator and the scrollable content, so exactly one of the two is
     * visible.
     */
    public void setLoading(boolean isLoading) {
        pbLoading.setVisibility(isLoading ? VISIBLE : GONE);
        scrContentView.setVisibility(isLoading ? GONE : VISIBLE);
    }

    /**
     * Shared by all constructors; the inflater and context are used later to build rows and read
     * strings.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setNotifications(List<Notification> notifications) {
        // Keeps the first and the last child; with children [first, last] the count is 2, so zero
        // views are removed. The layout must hold at least those two children.
        llNotifications.removeViews(1, llNotifications.getChildCount()-2); // Remove all views except dividerbefore and above the create-button

        if(notifications != null) {
            // Resource format applied to each notification's start date through String.format with
            // the default locale.
            final String desiredStartDateFormat = mContext.getString(R.string.notification_desired_start_date_formatted);

            for(final Notification notification : notifications) {
                View listElement = inflater.inflate(R.layout.nemplads_notification_view, null);
                ((TextView)listElement.findViewById(R.id.tvNotificationInstitution)).setText(notification.getInstitutionName());
                ((TextView)listElement.findViewById(R.id.tvNotificationDate)).setText(String.format(desiredStartDateFormat, notification.getStartDate()));
                // Each row's listener captures its own notification, so the callback receives the
                // one that was tapped.
                listElement.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onNotificationClicked(notification);
                    }
                });
                View divider = inflater.inflate(R.layout.divider, null);
                // Inserting at childCount-1 keeps the last child at the end: [first, last] becomes
                // [first, row, last], then [first, row, divider, last].
                llNotifications.addView(listElement, llNotifications.getChildCount()-1);
                llNotifications.addView(divider, llNotifications.getChildCount()-1);
            }
        }
    }

    public void setNotificationsListener(NotificationsListener notificationsListener) {
        this.listener = notificationsListener;
    }

    public interface NotificationsListener {
        void onNotificationClicked(Notification notification);
        void onCreateNotificationClicked();
    }
}
