/*
 * Renders a playdate invitation as a swipeable history row. The constructor binds the child views
 * once, init fills them from a PlaydateInvitation, and the swipe overrides reveal one of two
 * backgrounds behind the main container. The invitation stored by init is the state shared by
 * isHost, isSwipeable and the background getters, so before the first init the row counts as
 * non-host and non-swipeable. Host status comes from comparing the invitation's relavantFor with
 * the host child's Id, and answers are matched to people by InviteeId.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlaydateView extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final RoundedNetworkImageView picture;
    private final TextView inviter;
    private final TextView parent;
    private final TextView time;
    private final TextView description;
    private final LinearLayout inviteesContainer;
    private final ImageView statusIcon;
    private final LinearLayout swipeHelpImage;
    private final RelativeLayout negative;
    private final RelativeLayout positive;
    private final RelativeLayout main;
    private final TextView negativeText;
    /**
     * Set by init and null until the first bind, which isHost and isSwipeable both check for.
     */
    private PlaydateInvitation playdateInvitation;

    public PlaydateView(View view, Context context) {
        super(view, context);
        mContext = context;
        swipeHelpImage = (LinearLayout)view.findViewById(R.id.history_playdate_swipe_help);
        picture = (RoundedNetworkImageView) view.findViewById(R.id.history_playdate_picture);
        inviter = (TextView) view.findViewById(R.id.history_playdate_inviter);
        parent = (TextView) view.findViewById(R.id.history_playdate_parent);
        time = (TextView) view.findViewById(R.id.history_playdate_time);
        description = (TextView) view.findViewById(R.id.history_playdate_description);
        inviteesContainer = (LinearLayout) view.findViewById(R.id.history_playdate_invitees_container);
        statusIcon = (ImageView) view.findViewById(R.id.history_playdate_status);
        main = (RelativeLayout)view.findViewById(R.id.history_illness_main);
        negative = (RelativeLayout)view.findViewById(R.id.history_illness_negative_background);
        negativeText = (TextView)view.findViewById(R.id.history_illness_negative_text);
        positive = (RelativeLayout)view.findViewById(R.id.history_illness_positive_background);
    }

    /**
     * True only when an invitation is bound and its relavantFor equals the host child's Id; for
     * example relavantFor 7 with HostChildId.Id 7 gives true, and 7 with 9 gives false.
     */
    private boolean isHost() {
        if(playdateInvitation==null) return false;
        else return playdateInvitation.relavantFor==playdateInvitation.HostChildId.Id;
    }

    /**
     * Linear search that returns the first answer whose InviteeId equals userId, or null when the
     * list is empty or nothing matches; the list itself must not be null.
     */
    private PlaydateAnswer getAnswer(int userId, List<PlaydateAnswer> answers) {
        for (PlaydateAnswer answer : answers) if(answer.InviteeId==userId) return answer;
        return null;
    }

    /**
     * The host gets the host border whatever answer exists; others get the attending or
     * not-attending border, and a missing answer or any other answer type falls back to the
     * no-reply border.
     */
    private void setupStatus(PlaydateInvitation playdate){
        PlaydateAnswer answer = getAnswer(playdate);
        if(playdate.relavantFor==playdate.HostChildId.Id){//the user is host
            statusIcon.setImageResource(R.drawable.playdate_host_border);
        } else{
            if(answer!=null && answer.Answer == PlaydateAnswer.AnswerType.Attending) statusIcon.setImageResource(R.drawable.playdate_attending_border);
            else if(answer!=null && answer.Answer == PlaydateAnswer.AnswerType.NotAttending) statusIcon.setImageResource(R.drawable.playdate_not_attending_border);
            else statusIcon.setImageResource(R.drawable.playdate_noreply_border);
        }
    }

    /**
     * Same search as the list overload, keyed on relavantFor, so it finds the answer given for the
     * child this row belongs to.
     */
    private PlaydateAnswer getAnswer(PlaydateInvitation playdate) {
        for (PlaydateAnswer answer : playdate.Answers) {
            if(answer.InviteeId==playdate.relavantFor) return answer;
        }
        return null;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        if (isHost()) {
            positive.setVisibility(View.GONE);
            negative.setVisibility(View.VISIBLE);
            return negative;
        }
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    /**
     * For a host, a positive swipe also reveals the negative background, whose text init set for
     * hosts; for anyone else the positive background is shown instead.
     */
    @Override
    public RelativeLayout getPositiveBackground() {
        if (isHost()) {
            positive.setVisibility(View.GONE);
            negative.setVisibility(View.VISIBLE);
            return negative;
        }
        // Only one background is visible at a time, so the hidden one cannot show through during
        // the swipe.
        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.GONE);
        return positive;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void init(ListItem listItem) {
        // The cast assumes only PlaydateInvitation items are bound to this view; any other
        // ListItem throws ClassCastException.
        playdateInvitation = (PlaydateInvitation) listItem;

        // The picture shows the child the invitation is relevant for, not the host, and
        // getChildById must find that child in the profile.
        picture.setInitials(Profile.getInstance().getChildById(playdateInvitation.relavantFor).getInitials());
        CommonHelpers.loadNetworkImage(picture, Profile.getInstance().getChildById(playdateInvitation.relavantFor).profileImageUrl);

        // isHost reads playdateInvitation, so this must run after the assignment above.
        negativeText.setText(isHost() ? mContext.getString(R.string.Annuller) : mContext.getString(R.string.NoOneRegistered));

        inviter.setText(playdateInvitation.HostChildId.Name);

        parent.setText(playdateInvitation.HostParentId.Name);

        // The start shows date and time while the end shows only hours and minutes, so the range
        // reads as one day; a canceled invitation replaces the whole range with a single string.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        time.setText(playdateInvitation.Canceled ? mContext.getString(R.string.Aflyst) : dateFormatter.format(playdateInvitation.getFrom()) + " - " + timeFormatter.format(playdateInvitation.getUntil()));

        // A null or empty description hides the field entirely instead of showing a blank line.
        if (playdateInvitation.Description == null || playdateInvitation.Description.equals("")) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(playdateInvitation.Description);
        }

        // Rows are reused, so invitees from the previous bind are removed before adding the
        // current ones.
        inviteesContainer.removeAllViews();
        PlaydateInviteeItem inviteeItem;
        for (PlaydatePerson invitee : playdateInvitation.Invitees) {
            PlaydateAnswer answer = getAnswer(invitee.Id, playdateInvitation.Answers);
            inviteeItem = new PlaydateInviteeItem(mContext);
            // No answer gives the no-reply icon and Attending gives the attending icon; any other
            // answer type gives not-attending, whereas setupStatus shows no-reply for such types.
            inviteeItem.init(invitee.Name, answer == null ? R.drawable.playdate_noreply : answer.Answer == PlaydateAnswer.AnswerType.Attending ? R.drawable.playdate_attending : R.drawable.playdate_not_attending);
            inviteesContainer.addView(inviteeItem);
        }

        setupStatus(playdateInvitation);

        // Canceled invitations cannot be swiped (see isSwipeable), so the swipe hint is hidden for
        // them.
        if(playdateInvitation.Canceled) swipeHelpImage.setVisibility(View.GONE);
    }

    @Override
    public boolean isSwipeable() {
        // False before init has bound an invitation and for any canceled invitation.
        return playdateInvitation==null ? false : !playdateInvitation.Canceled;
    }

    @Override
    public void onItemClear() {
        // Hides both backgrounds and snaps the main container back to its rest position without
        // animation.
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        main.setTranslationX(0);
    }

    /**
     * Slides the main container back to its rest position instead of snapping it there, as
     * onItemClear does.
     */
    public void restoreToNormal() {
        main.animate().translationX(0).setDuration(5000);
    }
}
