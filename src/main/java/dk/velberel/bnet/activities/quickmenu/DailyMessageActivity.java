/*
 * Writes one daily message for the children the parent switches on, or edits an existing one.
 * onCreate builds a ChildSelectView for each child with CHECKIN_MESSAGE access, plus the date
 * picker and the text field. save checks them and removes an edited message from its old day when
 * the date moved. It then posts one message per child and finishes only when every post has
 * succeeded, counting the answers in pendingAnswers.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.dataobjects.DailyMessageData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Writes a daily message to the staff for one day, for the chosen children (extra "userid": the
 * child chosen beforehand, 0 for all), or changes a written one (extra "item": the {@link DailyMessage}).
 */
public class DailyMessageActivity extends BaseActivity {
    /**
     * Read from the Profile singleton when the activity is constructed, so the profile must be
     * loaded before this screen starts.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE);
    /**
     * Null for a new message; when set, it prefills the form and locks the child switches.
     */
    private DailyMessage messageItem;
    private LinearLayout childHolder;
    private CustomDatePickerButton date;
    private EditText message;
    /**
     * Posts still awaiting a successful answer; save sets it to the number of children.
     */
    private int pendingAnswers;

    /**
     * Keeps only the rows whose switch is on, in layout order.
     */
    private List<Child> getChildren() {
        List<Child> children = new ArrayList<>();
        for (int i = 0; i < childHolder.getChildCount(); i++) {
            ChildSelectView childView = (ChildSelectView) childHolder.getChildAt(i);
            if (childView.getSwitchState()) children.add(childView.getChild());
        }
        return children;
    }

    private void save() {
        List<Child> children = getChildren();
        // Children are checked before the text, so with neither given only the child alert shows.
        if (children.isEmpty()) {
            Toast.makeText(this, getString(R.string.daily_message_activity_alert_choose_one_child), Toast.LENGTH_LONG).show();
            return;
        }
        // Trimmed, so a message of only spaces counts as empty.
        String text = message.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.daily_message_activity_alert_empty), Toast.LENGTH_LONG).show();
            return;
        }

        VolleyFeedHandles handles = new VolleyFeedHandles(this);
        // A message moved to another day no longer belongs to its old day
        if (messageItem != null && !DateUtil.isSameDay(messageItem.Date, date.getDate())) {
            handles.deleteDailyMessage(messageItem);
        }

        // One post goes out per child: for three children the count starts at 3 and the screen
        // closes on the third success.
        pendingAnswers = children.size();
        for (Child child : children) {
            DailyMessageData data = new DailyMessageData();
            data.UserId = child.id;
            data.Message = text;
            data.date = date.getDate();
            handles.postDailyMessage(data, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject response) {
                    // Only the last success marks future daily messages in the cache and closes
                    // the screen.
                    if (--pendingAnswers == 0) {
                        AppCacheUtils.getInstance(DailyMessageActivity.this).setFutureDailyMessages(true);
                        Toast.makeText(DailyMessageActivity.this, getString(R.string.daily_message_activity_alert_saved), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onError(String msg, int errorCode) {
                    // A failure only shows a toast and leaves pendingAnswers as it is; a new save
                    // resets the count.
                    Toast.makeText(DailyMessageActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_message);
        // 0, the default, preselects every child; any other id preselects only the child with that
        // id.
        int sentId = getIntent().getIntExtra("userid", 0);
        messageItem = (DailyMessage) getIntent().getSerializableExtra("item");

        childHolder = findViewById(R.id.activity_daily_message_child_holder);
        date = findViewById(R.id.activity_daily_message_date);
        message = findViewById(R.id.activity_daily_message_text);

        for (Child child : childrenWithAccess) {
            ChildSelectView childSelect = new ChildSelectView(this);
            childSelect.init(child, sentId == 0 || sentId == child.id);
            // When editing, the children of the message cannot be changed.
            if (messageItem != null) childSelect.setEnabled(false);
            childHolder.addView(childSelect);
        }

        date.init(getString(R.string.daily_message_activity_date), messageItem != null ? messageItem.Date : new Date());
        date.setMinDate(System.currentTimeMillis() - 1000);
        if (messageItem != null) message.setText(messageItem.Message);

        MenuTopbar header = findViewById(R.id.activity_daily_message_top);
        header.setTitle(getString(R.string.dailymessage_toolbar_header));
        // Accept runs save; cancel closes without saving.
        header.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                save();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        header.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
    }
}
