/*
 * Renders the lower part of a feed or calendar row. For an activity item it shows the response
 * deadline, the open spots, a participate button and who has replied, while daily messages and
 * health status entries only show their text. init inflates the layout once and caches the child
 * views in fields, which initData then updates for each item it is given. Names, pictures and
 * initials of attendees are looked up in the shared Profile singleton, checking the profile itself
 * first and then its children. The participate button starts an acceptance screen for a result,
 * with request code 200, on the hosting Activity.
 */
package dk.velberel.bnet.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.AcceptActivityInvitationActivity;
import dk.velberel.bnet.activities.AcceptInvitationActivity;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.views.PictureReply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SubActivityView extends RelativeLayout
{
	/**
	 * Public so callers can reach the button directly; for activity items initData resets its
	 * visibility, label and click handler.
	 */
	public Button buttonParticipate;
	
	private TextView replyText;
	private TextView openSpotsLeft;
	private TextView deadlineText;
	private LinearLayout replies;
	/**
	 * Kept from construction and cast to Activity by the participate click handler, so the view
	 * must be created with an Activity context for that button to work.
	 */
	private Context mContext;
	
	public SubActivityView(Context context)
	{
		super(context);
		init(context);
	}
	
	public SubActivityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Shared by both constructors: inflates the row layout as this view's children and caches the
	 * child views that initData fills.
	 */
	private void init(Context context)
	{
		inflate(context, R.layout.feed_row_activity_sub_view, this);
		mContext = context;

		buttonParticipate = (Button)findViewById(R.id.feed_row_activity_participate);
		replies = (LinearLayout)findViewById(R.id.feed_row_activity_replies);
		replyText = (TextView)findViewById(R.id.feed_row_activity_reply_text);

		deadlineText = (TextView)findViewById(R.id.activity_deadline);

		openSpotsLeft = (TextView) findViewById(R.id.activity_open_spot);

	}

    /**
     * This populates the UI with data from the ActivityFeedItem, including images from
     * the users that respond to the activity
     *
     * @param feedItem
     */
    public void initData(final FeedItem feedItem)
	{
		if (feedItem instanceof ActivityFeedItem)
		{
			final ActivityFeedItem item = (ActivityFeedItem) feedItem;

            if (item.responseDeadline != null)
            {
                // Day, full month name and year, formatted in the device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy");
                deadlineText.setText(String.format(getResources().getString(R.string.feed_activity_deadline_text), sdf.format(item.responseDeadline)));
                deadlineText.setVisibility(View.VISIBLE);
            }
            else deadlineText.setVisibility(View.GONE);

			// The spots text shows only when a maximum is set; for example, 3 spots left of 10
			// fills the format string with "3" and "10".
			if (item.maxParticipantCount != 0)
			{
				String spots = String.format(getResources().getString(R.string.feed_activity_spots_left), String.valueOf(item.participantSpotsLeft), String.valueOf(item.maxParticipantCount));

				openSpotsLeft.setText(spots);
				openSpotsLeft.setVisibility(VISIBLE);
			}

			else openSpotsLeft.setVisibility(View.GONE);

			// With participant counting enabled, the activity closes only once its end time has
			// passed. Otherwise it also closes early when the response deadline has passed, or
			// when no spots are left and the item has no replies. For example, with counting off,
			// an end time tomorrow and a deadline yesterday, isOver becomes true and the button is
			// hidden.
			Date today = new Date();

			boolean isOver = false;

			if (item.EnableParticipantCount)
				isOver = today.after(item.endTime);

			else if (!today.after(item.endTime))
			{
				// Closed when the response deadline has passed, or when all spots are taken and nobody has replied
				if ((item.responseDeadline != null && today.after(item.responseDeadline)) ||
					(item.maxParticipantCount != 0 && item.participantSpotsLeft == 0 && item.Replies.length < 1))
					isOver = true;

			}
			else isOver = true;

			if (isOver)
			{
				buttonParticipate.setVisibility(View.GONE);
			}
			else
			{
                buttonParticipate.setVisibility(View.VISIBLE);
				// The lambda captures item, so the screen opened always matches the item bound in
				// this call; counting items go to AcceptInvitationActivity and the others to
				// AcceptActivityInvitationActivity.
				buttonParticipate.setOnClickListener(view -> {
					Intent intent = null;
					if (item.EnableParticipantCount)
					{
						intent = new Intent(mContext, AcceptInvitationActivity.class);
					}
					else
					{
						intent = new Intent(mContext, AcceptActivityInvitationActivity.class);
					}

					intent.putExtra("activity", item);

					((Activity)mContext).startActivityForResult(intent, 200);
				});
				// The label switches to the edit text once the item has replies; the next line
				// overrides the VISIBLE set above, so the button shows only when an answer is
				// required.
				buttonParticipate.setText(item.Replies != null && item.Replies.length > 0 ? mContext.getString(R.string.feed_activity_participation_edit) : mContext.getString(R.string.feed_activity_participation));
				buttonParticipate.setVisibility(item.answerRequired ? View.VISIBLE : View.GONE);
			}

			// Cleared first because this view can be bound again to another item; without it,
			// pictures from earlier items would pile up.
			replies.removeAllViews();

			// With no attending replies, the reply area is hidden, except for counting items that
			// do have replies, which show the no-one-registered label instead.
			if (getAttendingReplies(item.Replies) == 0)
			{
				if (!item.EnableParticipantCount)
				{
					replies.setVisibility(View.GONE);
					replyText.setVisibility(View.GONE);
				}
				else
				{
					if (item.Replies == null || item.Replies.length == 0)
					{
						replies.setVisibility(View.GONE);
						replyText.setVisibility(View.GONE);
					}
					else
					{
						showNotAttending(item);
					}
				}
			}
			else
			{
				if (!item.EnableParticipantCount)
				{
					replies.setVisibility(View.VISIBLE);
					replyText.setVisibility(View.VISIBLE);

					// Only attendees whose id matches the profile or one of its children get a
					// picture and a name; getUserNameFromId returns null for any other id, so that
					// reply is skipped.
					ArrayList<String> texts = new ArrayList<>();
					for (Replies reply : item.Replies)
					{
						if (reply.Attending)
						{
							PictureReply pictureReply = new PictureReply(mContext);

							String name = getUserNameFromId(reply.UserId);
							String url = getImageUrlFromId(reply.UserId);
							String initials = getInitials(reply.UserId);

							if (name != null)
							{
								texts.add(name);

								pictureReply.init(url, initials);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(0, 0, Converter.dpToPx(mContext, 10), 0);
								pictureReply.setLayoutParams(layoutParams);
								replies.addView(pictureReply);
							}
						}
					}

					// Joins the names as a list in which the last name is preceded by the
					// localized delimiter in spaces instead of a comma. Tracing three names A, B
					// and C: "A", then ", B", then " <delimiter> C". A single name gets no
					// separator at all, because the size check fails.
					String replyText = "";
					int index = 0;
					String seperator = "";
					for (String text: texts)
					{
						if (index++ == texts.size() - 1 && texts.size() > 1)
						{
							seperator = CommonHelpers.startBuilder(" ").append(mContext.getString(R.string.feed_activity_participation_text_delimiter)).append(" ").toString();
						}

						replyText += seperator + text;
						seperator = ", ";
					}

                    // "this." is needed because the local string declared above shadows the field
                    // of the same name.
                    this.replyText.setText(replyText);
				}
				else
				{
					// For counting items, only the first reply decides what is shown: attending
					// with its head count, or not attending.
					if (item.Replies[0].Attending)
					{
						showAttending(item);
					}
					else
					{
						showNotAttending(item);
					}
				}
			}
		}

		else if (feedItem instanceof DailyMessageFeedItem)
		{
			// Daily messages reuse the reply text view for their message and hide the button and
			// the pictures.
			DailyMessageFeedItem daily = (DailyMessageFeedItem)feedItem;

			replyText.setText(daily.message);
			buttonParticipate.setVisibility(GONE);
			replies.setVisibility(GONE);
		}
	}
	
	/**
	 * Only health status entries are handled: their comment is shown and the button and pictures
	 * are hidden. Any other calendar item leaves the view unchanged.
	 */
	public void initData(final BaseCalendarItem calendarItem)
    {

        if (calendarItem instanceof HealthStatusCalendarItem)
        {
            HealthStatusCalendarItem calendar = (HealthStatusCalendarItem) calendarItem;

            replyText.setText(calendar.Comment);
            buttonParticipate.setVisibility(GONE);
            replies.setVisibility(GONE);
        }

	}
	
	/**
	 * Counts the replies flagged Attending; an empty array gives 0.
	 */
	private int getAttendingReplies(Replies [] replies)
	{
		int count = 0;

		for (Replies reply : replies)
			if (reply.Attending)
				count++;

		return count;
	}
	
	/**
	 * Builds up to two upper-case initials from the first and last space-separated words of the
	 * raw name, so "anna marie berg" gives "AB" and "anna" gives "A". An unknown id gives an empty
	 * string, and if several children share the id, the last match wins.
	 */
	private String getInitials(int id)
	{
		String name = null;
		
		if (Profile.getInstance().id == id)
			name = Profile.getInstance().name;

		else
		{
			for (Child child : Profile.getInstance().getChildList())
			{
				if (child.id == id)
					name = child.name;
			}
		}
		if (name == null)
			return "";
	
		name = name.toUpperCase();
		
		String tmp[] = name.split(" ");
		if (tmp.length > 0)
		{
			if (tmp.length == 1)
				return tmp[0].substring(0, 1);
			else
				return tmp[0].substring(0, 1) + tmp[tmp.length - 1].substring(0, 1);
		}
		return "";
	}
	
	/**
	 * Same lookup order as getImageUrlFromId, the logged-in profile first and then its children. A
	 * null result means the id belongs to neither, which makes initData skip that reply.
	 */
	private String getUserNameFromId(int id)
	{
		if (Profile.getInstance().id == id)
			return Profile.getInstance().getDisplayName();
		
		for (Child child : Profile.getInstance().getChildList())
		{
			if (child.id == id)
				return child.getDisplayName();
		}
		
		return null;
	}
	
	private String getImageUrlFromId(int id)
	{
		if (Profile.getInstance().id == id)
			return Profile.getInstance().profileImageUrl;
		
		for (Child child : Profile.getInstance().getChildList())
		{
			if (child.id == id)
				return child.profileImageUrl;
		}
		
		return null;
	}

	/**
	 * Shows the no-one-registered label in place of the attendee pictures.
	 */
	private void showNotAttending(ActivityFeedItem item)
	{
		replyText.setVisibility(View.VISIBLE);
		replies.setVisibility(View.GONE);

		Replies reply = item.Replies[0];
		String label = mContext.getString(R.string.NoOneRegistered);

		replyText.setText(label);

	}

	private void openParticipation(final ActivityFeedItem item, final View v)
	{
		Intent intent = null;
		if (item.EnableParticipantCount)
		{
			intent = new Intent(mContext, AcceptInvitationActivity.class);
		}
		else
		{
			intent = new Intent(mContext, AcceptActivityInvitationActivity.class);
		}

		intent.putExtra("activity", item);

		((Activity)mContext).startActivityForResult(intent, 200);
	}

	private void showAttending(ActivityFeedItem item)
	{
		replyText.setVisibility(View.VISIBLE);
		replies.setVisibility(View.GONE);

		Replies reply = item.Replies[0];
		// Fills the attending format with the first reply's head count; for example, a reply for 3
		// people puts 3 into the string.
		String label = String.format(mContext.getString(R.string.feed_activity_participation_attending), reply.NumberOfPeople);

		replyText.setText(label);
	}
}
