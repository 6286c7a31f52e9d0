/*
 * Sticky for a new contact-book message. A config key picks one of two title strings, the details
 * show the child's name and the latest message date, and tapping opens that child's contact-book
 * messages.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickyContactBook extends StickyFeedItem {

	@SerializedName("DateOfLatestMessage")
	public Date messageDate;

	/**
	 * Setting the type here makes it ContactBook unless deserialized JSON overwrites it.
	 */
	public StickyContactBook() {
		this.stickyType = StickyType.ContactBook;
	}

	@Override
	public String getStickyString(Context context) {
		// The inherited title field is reset on each call, so a config key that matches neither
		// known value gives an empty title.
		title = "";

		if (Config.client_translation_key_contactbook.equals("contact_book_title")) {
			title = context.getResources().getString(R.string.feed_sticky_contactbook_new_message_simple_single);
		} else if (Config.client_translation_key_contactbook.equals("contact_book_title_alt")) {
			title = context.getResources().getString(R.string.feed_sticky_contactbook_new_message_simple_single_alt);
		}

		return title;
	}

	@Override
	public String getDetails(Context context) {
		// Returns an empty string when the profile has no child with this ChildId.
		Child child = Profile.getInstance().getChildById(ChildId);
		return child != null ? child.getDisplayName() : "";
	}

	@Override
	public String getDetailsSecond(Context context) {
		// Formats the latest message date as day, full month name and year in the default locale.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy");
		return simpleDateFormat.format(messageDate);
	}

	@Override
	public int getImageResource(Context context) {
		return R.drawable.contactbook;
	}

	@Override
	public Fragment getFragment(Context context) {
		return ContactBookMessagesFragment.newInstance(ChildId);
	}
}
