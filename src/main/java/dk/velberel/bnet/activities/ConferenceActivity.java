/*
 * Lets the user book a conference time slot for each recipient child of the ConferenceFeedItem
 * passed in the intent under "item". onCreate keeps only the slots not yet occupied and builds one
 * ChildTimeChooserView per recipient id, all offering the same free slots. The accept button
 * collects one ConferenceAnswer per chooser that has a selection and sends them in a single
 * putConferenceAnswer call. Cancel returns RESULT_CANCELED. On success the item's slots are
 * updated locally from the answers and returned as the "result" extra with RESULT_OK.
 */
package dk.velberel.bnet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.models.ConferenceAnswer;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.ChildTimeChooserView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConferenceActivity extends BaseActivity {

    private LinearLayout container;
    private MenuTopbar menuTopBar;

    /**
     * Filled once in onCreate, so a slot that is free at that moment stays on offer in every
     * chooser for the life of the screen.
     */
    private List<Timeslot> unocupiedTimeSlots;
    private List<ChildTimeChooserView> timeChoosers;
    /**
     * Counts successful replies for the current accept press and is reset on each press, so a
     * retry after an error starts again from zero.
     */
    private int replyCount = 0;

    /**
     * Mirrors the booking on the local item. For each answer, the slot whose start equals the
     * answer's start is marked occupied by that child, and any other slot the same child held is
     * freed. Example: child 7 held 09:00 and answers 10:00, so 09:00 gets Occupied false and
     * ChildId 0, and 10:00 gets Occupied true and ChildId 7.
     */
    private void editTimeslots(ConferenceFeedItem cfi, List<ConferenceAnswer> answers) {
        for (ConferenceAnswer answer : answers) {
            for (Timeslot timeslot : cfi.Timeslots) {
                if (timeslot.SlotStart.equals(answer.getTimeslotStart())) {
                    timeslot.Occupied = true;
                    timeslot.ChildId = answer.getChildId();
                } else if (timeslot.ChildId == answer.getChildId() && !timeslot.SlotStart.equals(answer.getTimeslotStart())) {
                    timeslot.Occupied = false;
                    timeslot.ChildId = 0;
                }
            }
        }
    }

    /**
     * Builds one answer per chooser with a selection, always with cancelBooking false. Choosers
     * left unselected add nothing, so the list can be shorter than the number of children, or
     * empty.
     */
    private List<ConferenceAnswer> getAnswers() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM HH:mm");
        List<ConferenceAnswer> ans = new ArrayList<>();
        for (ChildTimeChooserView view : timeChoosers) {
            if (view.hasSelected()) {
                String data = formatter.format(view.getSelectedTimeslot().SlotStart) + ", " + view.getChild().getDisplayName() + ", " + view.getSelectedTimeslot();
                ConferenceAnswer convAnswer = new ConferenceAnswer();
                convAnswer.setChildId(view.getChild().id);
                convAnswer.setCancelBooking(false);
                convAnswer.setTimeslotStart(view.getSelectedTimeslot().SlotStart);
                ans.add(convAnswer);
            }
        }

        return ans;
    }

    /**
     * Keeps the array order and drops every slot already marked occupied.
     */
    private List<Timeslot> getUnocupiedTimeSlots(Timeslot[] slots) {
        List<Timeslot> timeslots = new ArrayList<>();
        for (Timeslot timeslot : slots) {
            if (!timeslot.Occupied) {
                timeslots.add(timeslot);
            }
        }
        return timeslots;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);
        replyCount = 0;
        container = (LinearLayout) findViewById(R.id.activity_conference_container);
        menuTopBar = (MenuTopbar) findViewById(R.id.activity_conference_topbar);

        // The extra must be a serialized ConferenceFeedItem. This same object is later changed by
        // editTimeslots and sent back as the result.
        final ConferenceFeedItem conferenceFeedItem = (ConferenceFeedItem) getIntent().getSerializableExtra("item");

        unocupiedTimeSlots = getUnocupiedTimeSlots(conferenceFeedItem.Timeslots);


        menuTopBar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                replyCount = 0;
                final List<ConferenceAnswer> answers = getAnswers();
                new VolleyFeedHandles(ConferenceActivity.this).putConferenceAnswer(conferenceFeedItem.Id, answers, new NetworkListener<JSONObject>() {


                    @Override
                    public void onError(String errorMessage, int code) {
                        menuTopBar.setProgressVisible(false);
                        // 409 means the chosen slot is already taken, 401 logs the user out, and
                        // any other code shows a generic failure toast. The progress indicator is
                        // hidden first in all three cases.
                        if (code == 409) {
                            Toast.makeText(ConferenceActivity.this, getString(R.string.invitation_activity_booking_occupied), Toast.LENGTH_LONG).show();
                        } else if (code == 401) {
                            ViewUtils.logUserOut(ConferenceActivity.this);
                        } else {
                            Toast.makeText(ConferenceActivity.this, getString(R.string.invitation_activity_booking_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void acceptResponse(JSONObject response) {
                        // The activity finishes only once the number of successful replies equals
                        // the number of answers sent. The local timeslots are updated just then,
                        // before the result is set.
                        replyCount++;
                        if (replyCount == answers.size()) {
                            Intent returnIntent = new Intent();
                            editTimeslots(conferenceFeedItem, answers);
                            returnIntent.putExtra("result", conferenceFeedItem);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                });

            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        menuTopBar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
        menuTopBar.setTitle(conferenceFeedItem.getTitle());
        timeChoosers = new ArrayList<>();
        // One chooser per recipient user id, looked up as a child in the shared Profile instance.
        // Each chooser gets its own array, sized to the free slot list and filled by toArray.
        for (int id : conferenceFeedItem.recipientUserIds) {
            Child child = Profile.getInstance().getChildById(id);
            ChildTimeChooserView view = new ChildTimeChooserView(this);
            Timeslot[] slots = new Timeslot[unocupiedTimeSlots.size()];
            view.init(child, unocupiedTimeSlots.toArray(slots));
            container.addView(view);
            timeChoosers.add(view);
        }
    }
}
