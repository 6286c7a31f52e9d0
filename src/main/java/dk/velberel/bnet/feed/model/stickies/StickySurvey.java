/*
 * Sticky for a survey. The title is the inherited title field, returned unchanged. The details
 * show the child's name and the survey's end date. Tapping opens the survey description with the
 * survey id, the child and the recipient user ids.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickySurvey extends StickyFeedItem {

	/**
	 * Setting the type here makes it Survey unless deserialized JSON overwrites it.
	 */
	public StickySurvey() {
		this.stickyType = StickyType.Survey;
	}

	/**
	 * Survey id passed to the description fragment.
	 */
	@SerializedName("Id")
	public String Id;

	@SerializedName("DateTo")
	public Date dateTo;

	@Override
	public String getStickyString(Context context) {
		return title;
	}

	@Override
	public String getDetails(Context context) {
		final Profile profile = Profile.getInstance();
		final Child child = profile.getChildById(this.ChildId);

		// Uses the child found by ChildId in the Profile singleton.
		return child.getDisplayName();
	}

	@Override
	public String getDetailsSecond(Context context) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy");

		// Puts the end date, formatted as day, full month name and year in the default locale,
		// into the survey's secondary-detail string.
		return String.format(context.getString(R.string.feed_sticky_survey_details_secondary), simpleDateFormat.format(dateTo));
	}

	@Override
	public int getImageResource(Context context) {
		return R.drawable.survey;
	}

	@Override
	public Fragment getFragment(Context context) {
		// recipientUserIds is inherited and passed through to the fragment as is.
		return SurveyDescriptionFragment.newInstance(Id, ChildId, recipientUserIds);
	}
}
