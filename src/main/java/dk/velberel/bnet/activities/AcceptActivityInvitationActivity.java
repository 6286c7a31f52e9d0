/*
 * Lets the user answer an activity invitation for themselves and their children, then sends the
 * answers and returns the updated activity to the caller. onCreate reads the ActivityFeedItem from
 * the "activity" extra. It adds one ChildSelectView row per recipient who is the current profile
 * or one of its children, and sets up the extra-attendee picker. On accept, buildAnswer turns the
 * rows into ActivityAnswer objects and putActivityAnswer sends them. On success getSpacesLeft and
 * getReplies update the item, which goes back in the "result" extra; cancel returns
 * RESULT_CANCELED.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.MenuTopbar.MenuButtonType;
import dk.velberel.bnet.sharedmenu.MenuTopbar.OnMenuLeftClicked;
import dk.velberel.bnet.sharedmenu.MenuTopbar.OnMenuRightClicked;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.ChildSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AcceptActivityInvitationActivity extends BaseActivity {

    /**
     * Counts successful responses for the current submit; the screen finishes once it equals the
     * number of answers sent.
     */
    private int replyCount;
    private LinearLayout container, additionalContainer;
    private MenuTopbar topbar;
    private NumberPicker np;
    private EditText comments;

    /**
     * Builds one answer per row in container, so every child of container must be a
     * ChildSelectView. A row with a child uses the child's id, otherwise the profile's own id. The
     * comment text and the extra-attendee count are shared by all answers, and the count is 0
     * while the picker is hidden.
     */
    private List<ActivityAnswer> buildAnswer() {
        List<ActivityAnswer> answers = new ArrayList<>();

        for (int i = 0; i < container.getChildCount(); i++) {
            ActivityAnswer answer = new ActivityAnswer();
            ChildSelectView csv = (ChildSelectView) container.getChildAt(i);

            if (csv.getChild() != null) {
                answer.setUserId(csv.getChild().id);
            } else {
                answer.setUserId(csv.getProfile().id);
            }
            answer.setAttending(csv.getSwitchState());
            answer.setComment(comments.getText().toString());
            if (np.getVisibility() == View.GONE) {
                answer.setAdditionalAttendees(0);
            } else {
                answer.setAdditionalAttendees(np.getValue());
            }

            answers.add(answer);
        }

        return answers;
    }

    /**
     * Converts the current form state into Replies field by field, so the returned item reflects
     * what was just sent rather than what the server held before.
     */
    private Replies[] getReplies() {
        List<ActivityAnswer> answers = buildAnswer();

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
     * Returns the Attending flag of the first reply whose UserId matches; a user with no reply
     * counts as not attending.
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
     * Adjusts the known free spots by the change the new answers make. With no previous replies,
     * each attending answer takes one spot. Otherwise only changed answers count: switching to
     * attending takes one, switching away frees one, and unchanged answers or users without a
     * previous reply leave it alone. Example: spacesLeft 3, A was attending and B was not, and now
     * A declines and B attends, giving 3 + 1 - 1 = 3.
     */
    private int getSpacesLeft(int spacesLeft, Replies[] previousReplies) {
        List<ActivityAnswer> answers = buildAnswer();

        if (previousReplies.length < 1) {
            for (ActivityAnswer answer : answers) {
                if (answer.isAttending()) {
                    spacesLeft -= 1;
                }
            }
        } else {
            for (Replies replies : previousReplies) {
                for (ActivityAnswer answer : answers) {
                    if (answer.getUserId() == replies.UserId) {
                        if (answer.isAttending() && !replies.Attending) {
                            spacesLeft -= 1;
                        } else if (!answer.isAttending() && replies.Attending) {
                            spacesLeft += 1;
                        }
                    }
                }
            }
        }

        return spacesLeft;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_activity_invitation);

        replyCount = 0;
        container = (LinearLayout) findViewById(R.id.accept_participant_container);
        topbar = (MenuTopbar) findViewById(R.id.accept_topbar);
        comments = (EditText) findViewById(R.id.accept_comment);
        additionalContainer = (LinearLayout) findViewById(R.id.accept_additional_container);
        // Callers must put the ActivityFeedItem in the "activity" extra before starting this
        // screen.
        final ActivityFeedItem afi = (ActivityFeedItem) getIntent().getExtras().getSerializable("activity");

        comments.setVisibility(afi.enableComments ? View.VISIBLE : View.GONE);

        // Recipients who are neither the profile nor one of its children get no row, so answers
        // are only built for users this profile can answer for.
        for (int i : afi.recipientUserIds) {
            ChildSelectView csv = new ChildSelectView(this);
            boolean isAttending = getReply(i, afi);
            boolean userSwitchDisabled = false;

            // A maximum of 0 means no cap. With a cap and no spots left, a user not already
            // attending cannot be switched on, while someone already attending can still withdraw.
            if (afi.maxParticipantCount != 0) {
                if (afi.participantSpotsLeft == 0 && !isAttending) {
                    userSwitchDisabled = true;
                }
            }

            if (i == Profile.getInstance().id) {
                csv.init(Profile.getInstance(), isAttending, userSwitchDisabled);
                container.addView(csv);
            } else {
                if (Profile.getInstance().getChildById(i) != null) {
                    csv.init(Profile.getInstance().getChildById(i), isAttending, userSwitchDisabled);
                    container.addView(csv);
                }
            }
        }

        topbar.registerRightButton(new OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // Reset on every press so a retry after an error counts from zero again.
                replyCount = 0;
                final VolleyFeedHandles vfh = new VolleyFeedHandles(AcceptActivityInvitationActivity.this);
                final List<ActivityAnswer> answer = buildAnswer();

                vfh.putActivityAnswer(afi.ActivityId, answer, new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse(JSONObject object) {
                        replyCount++;
                        if (replyCount == answer.size()) {
                            Intent i = new Intent();
                            // getSpacesLeft must run before afi.Replies is replaced because it
                            // compares the new answers with the old replies; in the other order
                            // every answer would match itself and the count would not change.
                            afi.participantSpotsLeft = getSpacesLeft(afi.participantSpotsLeft, afi.Replies);
                            afi.Replies = getReplies();
                            i.putExtra("result", afi);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error, int errorCode) {
                        // A 401 logs the user out. A 417 gets the no-more-spots message, and the
                        // activity is fetched again so that fresh copy is returned instead of the
                        // local one. Any other code only shows a general error and leaves the
                        // screen open.
                        if (errorCode == 401) {
                            ViewUtils.logUserOut(AcceptActivityInvitationActivity.this);
                        } else if (errorCode == 417) {
                            vfh.getActivity(String.valueOf(afi.ActivityId), new NetworkListener<ActivityFeedItem>() {
                                @Override
                                public void acceptResponse(ActivityFeedItem object) {
                                    Toast.makeText(AcceptActivityInvitationActivity.this, getString(R.string.activity_cell_participants_no_more_spots), Toast.LENGTH_LONG).show();
                                    Intent i = new Intent();
                                    i.putExtra("result", object);
                                    setResult(RESULT_OK, i);
                                    finish();
                                }

                                @Override
                                public void onError(String error, int errorCode) {
                                    // If the reload fails, nothing is returned and the screen
                                    // stays open.
                                    Toast.makeText(AcceptActivityInvitationActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            Toast.makeText(AcceptActivityInvitationActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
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

        // np is assigned here, after the buttons are registered; buildAnswer reads it only when a
        // button is pressed, after onCreate has returned.
        np = (NumberPicker) findViewById(R.id.accept_additional);

        // Picker values run from 0 to 5, each shown by its own number from nums. The picker starts
        // at the first reply's NumberOfPeople when that is at least 1, else 0; only the first
        // reply is used, whichever user it belongs to.
        if (afi.EnableParticipantCount) {
            String[] nums = new String[20];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = Integer.toString(i);
            }

            np.setMinValue(0);
            np.setMaxValue(5);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(nums);
            if (afi.Replies.length > 0) {
                if (afi.Replies[0].NumberOfPeople >= 1) {
                    np.setValue(afi.Replies[0].NumberOfPeople);
                } else {
                    np.setValue(0);
                }
            } else {
                np.setValue(0);
            }
        } else {
            additionalContainer.setVisibility(View.GONE);
        }
    }
}
