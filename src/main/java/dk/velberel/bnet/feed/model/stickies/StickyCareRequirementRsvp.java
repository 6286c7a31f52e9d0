/*
 * Sticky asking for a reply about a holiday period. It names the child and the period, shows the
 * reply deadline and opens the holiday-period screen when tapped.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;

public class StickyCareRequirementRsvp extends StickyFeedItem {

	@SerializedName("HolidayPeriod")
	public HolidayPeriod holidayPeriod;

	@Override
	public String getStickyString(Context context) {
		// The format string gets the child's display name first and the period name second. The
		// child is looked up by ChildId in the Profile singleton.
		return String.format(context.getString(R.string.feed_sticky_care_requirement_rsvp_text),
				Profile.getInstance().getChildById(ChildId).getDisplayName(),
				holidayPeriod.Name);
	}

	@Override
	public String getDetails(Context context) {
		// No locale is given, so the default locale sets the month name. The pattern gives the day
		// number, the full month name and a four-digit year.
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy");
		return String.format(context.getString(R.string.feed_sticky_care_requirement_rsvp_details),
				simpleDateFormat.format(holidayPeriod.Deadline));
	}

	@Override
	public String getDetailsSecond(Context context) {
		return null;
	}

	@Override
	public int getImageResource(Context context) {
		return R.drawable.triangle;
	}

	@Override
	public Fragment getFragment(Context context) {
		return HolidayPeriodFragment.newInstance();
	}
}
