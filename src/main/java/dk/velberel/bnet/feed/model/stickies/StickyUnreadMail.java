/*
 * Sticky counting unread mail. The count picks singular or plural wording, and tapping opens the
 * post box.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.utils.SlideType;

public class StickyUnreadMail extends StickyFeedItem {

	/**
	 * Both constructors set the UnreadMail type. This one also stores the count, while the
	 * no-argument one leaves Count at 0 until it is assigned.
	 */
	public StickyUnreadMail(int count) {
		Count = count;
		this.stickyType = StickyType.UnreadMail;
	}

	public StickyUnreadMail() {
		this.stickyType = StickyType.UnreadMail;
	}

	public int Count;

	@Override
	public String getStickyString(Context context) {
		return context.getString(R.string.feed_sticky_unread_mail_text);
	}

	@Override
	public String getDetails(Context context) {
		// A Count of 1 picks the singular string. Any other value, including 0, picks the plural
		// one. Either way the string is formatted with Count, so 3 gives the multiple-messages
		// text with 3.
		return String.format(Count == 1 ? context.getString(R.string.feed_sticky_unread_mail_details_single) : context.getString(R.string.feed_sticky_unread_mail_details_multiple), Count);
	}

	@Override
	public String getDetailsSecond(Context context) {
		return null;
	}

	@Override
	public int getImageResource(Context context) {
		return R.drawable.nav_inbox;
	}

	@Override
	public Fragment getFragment(Context context) {
		return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
	}
}
