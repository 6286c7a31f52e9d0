/*
 * Shows a scrolling form for creating a notification in three steps: pick a date, pick a daycare,
 * then create. Each of the three buttons reports its click to the single
 * CreateNotificationListener, and clicks made while no listener is set are dropped. Setters and
 * the loading methods show or hide the daycare section and the create row. They all use views
 * looked up in onFinishInflate, so they must only be called after the layout has been inflated.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.Date;
import java.util.Locale;

public class CreateNotificationView extends ScrollView {
    private Button btnDatePicker;
    private View rlSelectDayCareView;
    private Button btnDayCarePicker;
    private View rlCreateNotificationItem;
    private Button btnCreateNotification;

    private View pbLoading;
    private View tvSelectDayCareTitle;

    private CreateNotificationListener listener;

    /**
     * Undoes startLoadingDayCares by swapping the spinner for the title and picker. It leaves the
     * section's own visibility alone, so the section stays hidden unless startLoadingDayCares ran
     * first.
     */
    public void finishLoadingDayCares() {
        pbLoading.setVisibility(GONE);
        tvSelectDayCareTitle.setVisibility(VISIBLE);
        btnDayCarePicker.setVisibility(VISIBLE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Select date
        btnDatePicker = findViewById(R.id.btnDatePicker);
        btnDatePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectDateClicked();
                }
            }
        });

        // Select daycares
        rlSelectDayCareView = findViewById(R.id.rlSelectDayCareView);
        // These children are searched inside the daycare section only, not the whole view.
        pbLoading = rlSelectDayCareView.findViewById(R.id.pbLoading);
        tvSelectDayCareTitle = rlSelectDayCareView.findViewById(R.id.tvSelectDayCareTitle);

        btnDayCarePicker = rlSelectDayCareView.findViewById(R.id.btnDayCarePicker);
        btnDayCarePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectDayCareClicked();
                }
            }
        });

        // The create row starts out in whatever state the layout gives it; setSelectedDayCare
        // later shows or hides it.
        rlCreateNotificationItem = findViewById(R.id.rlCreateNotificationItem);

        btnCreateNotification = findViewById(R.id.btnCreateNotification);
        btnCreateNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateDayCareClicked();
                }
            }
        });
    }

    public void setNotificationListener(CreateNotificationListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null date is written as a literal "d. ", then the day without a leading zero, the full
     * month name in Config.locale and the four-digit year, each followed by a period.
     */
    public void setSelectedDate(Date date) {
        if (date != null) {
            Locale locale = Config.locale;
            btnDatePicker.setText(
                String.format(locale, "d. %1$te. %1$tB. %1$tY", date)
            );
        } else {
            btnDatePicker.setText(getResources().getString(R.string.nemplads_notifications_create_date_prompt));
            // Clearing the date hides the daycare section, but the create row keeps its current
            // visibility.
            rlSelectDayCareView.setVisibility(GONE);
        }
    }

    public void setSelectedDayCare(Institution daycare) {
        // A chosen daycare is shown through its toString and makes the create row visible. Null
        // resets the prompt and hides that row.
        if (daycare != null) {
            btnDayCarePicker.setText(daycare.toString());
            rlCreateNotificationItem.setVisibility(VISIBLE);
        } else {
            btnDayCarePicker.setText(getResources().getString(R.string.nemplads_notifications_create_select_daycare_prompt));
            rlCreateNotificationItem.setVisibility(GONE);
        }
    }

    public void startLoadingDayCares() {
        rlSelectDayCareView.setVisibility(VISIBLE);
        pbLoading.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the title and picker's layout space, so the section
        // does not change size when finishLoadingDayCares shows them.
        tvSelectDayCareTitle.setVisibility(INVISIBLE);
        btnDayCarePicker.setVisibility(INVISIBLE);
    }

    //region Event interface
    public interface CreateNotificationListener {
        void onSelectDateClicked();
        void onSelectDayCareClicked();
        void onCreateDayCareClicked();
    }
    //endregion

    //region Constructors
    public CreateNotificationView(Context context) {
        super(context);
    }

    /**
     * This is the constructor Android calls when the view is inflated from XML. Fields stay null
     * until onFinishInflate runs.
     */
    public CreateNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion
}
