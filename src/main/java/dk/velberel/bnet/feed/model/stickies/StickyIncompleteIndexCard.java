/*
 * Sticky saying a child's index card is incomplete. The title passes the child's name and the
 * device language through StringUtil.getPlurilizedName. The details list one line per omission,
 * and tapping opens a DynamicIndexCardFragment for that child.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

public class StickyIncompleteIndexCard extends StickyFeedItem {

	public enum OmissionType
	{
		Authority, PhotoAuthority, DoctorInfo
	}

	/**
	 * Each entry yields one detail line, in array order.
	 */
	public OmissionType[] Omissions;

	@Override
	public String getStickyString(Context context) {

		// Language code of the current configuration locale, passed along with the name so the
		// name form can depend on language.
		String language = context.getResources().getConfiguration().locale.getLanguage();

        final Profile profile = Profile.getInstance();

		String name = profile.getChildById(ChildId).getDisplayName();

		return String.format(context.getString(R.string.feed_sticky_incomplete_index_card_text),
				StringUtil.getPlurilizedName(name, language));
	}

	@Override
	public String getDetails(Context context) {
		final StringBuilder sb = new StringBuilder();
		// A newline goes between entries but not after the last one. For example, [Authority,
		// DoctorInfo] gives two lines, and an empty array gives an empty string.
		for (int i=0; i < Omissions.length; i++) {
			sb.append(getOmissionString(Omissions[i], context));
			if (i != Omissions.length - 1) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

    /**
     * Maps each omission kind to its localized message. The default branch returns null.
     */
    private String getOmissionString(OmissionType omission, Context ctx) {
        switch (omission) {
            case Authority:
                return ctx.getString(R.string.indexcard_incomplete_missing_authority);
            case PhotoAuthority:
                return ctx.getString(R.string.indexcard_incomplete_missing_photo_authority);
            case DoctorInfo:
                return ctx.getString(R.string.indexcard_incomplete_missing_doctor_info);
            default:
                return null;
        }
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

        final Profile profile = Profile.getInstance();
        final Child child = profile.getChildById(ChildId);

		// The fragment is created with its constructor and given the child afterwards through
		// setChild.
		DynamicIndexCardFragment ret = new DynamicIndexCardFragment();
		ret.setChild(child);

		return ret;
	}
}
