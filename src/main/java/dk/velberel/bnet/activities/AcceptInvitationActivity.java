package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.feed.shared.HeaderProfilePicture;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.MenuTopbar.MenuButtonType;
import dk.velberel.bnet.sharedmenu.MenuTopbar.OnMenuLeftClicked;
import dk.velberel.bnet.sharedmenu.MenuTopbar.OnMenuRightClicked;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Books a single attending or not-attending answer for every eligible participant of an activity
 * and returns the updated item to the caller. onCreate reads the ActivityFeedItem from the
 * "activity" extra and prefills the radio choice, comment and extra-attendee count from the first
 * stored reply. Pressing accept fills childrenIdsToRegister with all EligibleParticipantIds.
 * requestSaveInvitation then sends them one request at a time, each success starting the next.
 * After the last success every participant's Replies entry is rebuilt from the same form values
 * and returned in the "result" extra.
 */
public class AcceptInvitationActivity extends BaseActivity {

    private int replyCount;
    private MenuTopbar topbar;
    private RadioGroup comming;
    private LinearLayout additionalContainer;
    private NumberPicker np;
    private HeaderProfilePicture profilePicture;
    private EditText comments;
    private ActivityFeedItem afi;
    /**
     * Queue of participant ids still to send; it stays null until accept is first pressed, and
     * requestSaveInvitation removes its head before each request.
     */
    private ArrayList<Integer> childrenIdsToRegister;

    /**
     * Builds a one-item answer list for the given id from the shared form. Returns null after a
     * toast when neither radio button is checked. Extra attendees are 0 when the picker or its
     * container is hidden, and the radio listener hides the container for not attending.
     */
    private List<ActivityAnswer> buildAnswer(Integer childid) {
        if (comming.getCheckedRadioButtonId() != R.id.accept_attending && comming.getCheckedRadioButtonId() != R.id.accept_not_attending) {
            Toast.makeText(this, getString(R.string.invitation_activity_booking_did_not_select_if_coming), Toast.LENGTH_LONG).show();
            return null;
        }

        List<ActivityAnswer> al_answers = new ArrayList<>();
        ActivityAnswer aa = new ActivityAnswer();

        aa.setUserId(childid);
        aa.setAttending((comming.getCheckedRadioButtonId() == R.id.accept_attending) ? true : false);
        aa.setComment(comments.getText().toString());

        //Only if additional is visible
        if (np.getVisibility() == View.GONE || additionalContainer.getVisibility() == View.GONE) {
            aa.setAdditionalAttendees(0);
        } else {
            aa.setAdditionalAttendees(np.getValue());
        }

        // A list is sent here, although it only holds one child's answer.
        al_answers.add(aa);

        return al_answers;
    }

    /**
     * Turns the one-item answer for the id into a Replies array whose element 0 callers use. It
     * needs a checked radio button, since buildAnswer otherwise returns null.
     */
    private Replies[] getReplies(int childid) {
        List<ActivityAnswer> answers = buildAnswer(childid);

        Replies[] replies = new Replies[answers.size()];
        int count = 0;

        for (ActivityAnswer a : answers) {
            Replies replie = new Replies();
            replie.NumberOfPeople = a.getAdditionalAttendees();
            replie.Attending = a.isAttending();
            replie.Comment = a.getComment();
            replie.UserId = a.getUserId();
            replies[count] = replie;
            count++;
        }

        return replies;
    }

    /**
     * Gives the stored Attending flag of the first reply matching the id, or false when that user
     * has no reply.
     */
    private boolean getReply(int id, ActivityFeedItem afi) {
        for (Replies r : afi.Replies) {
            if (r.UserId == id) {
                return r.Attending;
            }
        }

        return false;
    }

    /**
     * Sends the answer for the next queued id. The id is removed before the request, so after an
     * error or an unbuilt answer that id is not sent again and the chain stops there.
     */
    private void requestSaveInvitation() {

        final VolleyFeedHandles vfh = new VolleyFeedHandles(this);
        if (childrenIdsToRegister != null) {
            final Integer childid = childrenIdsToRegister.remove(0);
            final List<ActivityAnswer> answer = buildAnswer(childid);


            // A null answer means no choice was made, so nothing is sent and the chain ends.
            if (answer != null) {

                vfh.putActivityAnswer(afi.ActivityId, answer, new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse(JSONObject object) {
                        // While ids remain queued, the next one is sent instead of finishing.
                        if (childrenIdsToRegister.size() > 0) {
                            requestSaveInvitation();
                        } else {
                            replyCount++;
                            // answer always holds one item, so the screen finishes on the first
                            // count once the queue is empty.
                            if (replyCount == answer.size()) {
                                Intent i = new Intent();
                                // Replies are rebuilt for every eligible id from the same form
                                // values, so all participants come back with the same choice,
                                // comment and count.
                                Replies[] allReplies = new Replies[afi.EligibleParticipantIds.length];
                                for (int k = 0; k < allReplies.length; k++) {
                                    allReplies[k] = getReplies(afi.EligibleParticipantIds[k])[0];
                                }
                                afi.Replies = allReplies;
                                i.putExtra("result", afi);
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(String error, int errorCode) {
                        // A 401 logs the user out and still shows the booking-failed toast.
                        if (errorCode == 401) {
                            ViewUtils.logUserOut(AcceptInvitationActivity.this);
                        }

                        Toast.makeText(AcceptInvitationActivity.this, getString(R.string.invitation_activity_booking_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_invitation);

        replyCount = 0;
        profilePicture = (HeaderProfilePicture) findViewById(R.id.accept_participant_header_pictures);
        topbar = (MenuTopbar) findViewById(R.id.accept_topbar);
        comments = (EditText) findViewById(R.id.accept_comment);
        additionalContainer = (LinearLayout) findViewById(R.id.accept_additional_container);
        comming = (RadioGroup) findViewById(R.id.accept_comming);
        np = (NumberPicker) findViewById(R.id.accept_additional);

        afi = (ActivityFeedItem) getIntent().getExtras().getSerializable("activity");

        comments.setVisibility(afi.enableComments ? View.VISIBLE : View.GONE);

        if (afi.enableComments) {
            // Only the first stored reply prefills the comment, for every participant.
            comments.setText(((afi.Replies != null) && (afi.Replies.length > 0)) ? afi.Replies[0].Comment : "");
        }

        profilePicture.init(afi);

        comming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                comments.setVisibility(afi.enableComments ? View.VISIBLE : View.GONE);
                // Extra attendees are offered only when attending is checked; hiding the container
                // makes buildAnswer send 0.
                additionalContainer.setVisibility((checkedId == R.id.accept_attending) ? View.VISIBLE : View.GONE);
            }
        });

        //Set current values for this child in case this user already has registered
        if ((afi.Replies != null) && (afi.Replies.length > 0)) {
            // check() fires the listener above, which sets the container visibility. With no
            // stored reply, both the container and the comment start hidden until a choice is
            // made.
            comming.check((afi.Replies[0].Attending) ? R.id.accept_attending : R.id.accept_not_attending);
        } else {
            additionalContainer.setVisibility(View.GONE);
            comments.setVisibility(View.GONE);
        }

        topbar.registerRightButton(new OnMenuRightClicked() {


            @Override
            public void onMenuRightClick() {
                if (afi != null) {
                    // Nothing is sent without eligible participants. The queue is rebuilt on each
                    // press, so a new press starts again from the first id.
                    if (afi.EligibleParticipantIds.length > 0) {

                        childrenIdsToRegister = new ArrayList<>();
                        for (int childid : afi.EligibleParticipantIds) {
                            childrenIdsToRegister.add(childid);
                        }
                        requestSaveInvitation();
                    }
                }
            }
        }, MenuButtonType.ACCEPT);

        topbar.registerLeftButton(new OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, MenuButtonType.CANCEL);

        topbar.setTitle(afi.getTitle());

        // Picker values run from 1 to 9, and nums holds "1" to "20", so value v is shown as v. A
        // stored NumberOfPeople of at least 1 is preselected.
        if (afi.EnableParticipantCount) {
            String[] nums = new String[20];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = Integer.toString(i + 1);
            }

            np.setMinValue(1);
            np.setMaxValue(9);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(nums);
            if ((afi.Replies != null) && (afi.Replies.length > 0) && (afi.Replies[0].NumberOfPeople >= 1)) {
                np.setValue(afi.Replies[0].NumberOfPeople);
            } else {
                np.setValue(0);
            }
        } else {
            additionalContainer.setVisibility(View.GONE);
        }
    }
}
