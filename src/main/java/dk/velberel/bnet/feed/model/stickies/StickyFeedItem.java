/*
 * Base for feed items shown as stickies. It fixes the feed type to Sticky and has each subclass
 * supply a title, up to two detail lines, an icon resource and the fragment to open. Subclasses
 * resolve their child through the shared ChildId.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;

import java.io.Serializable;

public abstract class StickyFeedItem extends FeedItem implements Serializable {

	public enum StickyType {
		IncompleteIndexCard,CareRequirementRsvp,UnreadMail,Survey,ContactBook,VoucherExpiration,ContractToSign
	}

	/**
	 * Read from the JSON key "StickyType". Some subclasses also set it in their constructor.
	 */
	@SerializedName("StickyType")
	public StickyType stickyType;

	public int ChildId;

	@Override
	public FeedItemType getFeedType() {
		return FeedItemType.Sticky;
	}

	public abstract String getStickyString (Context context);

	public abstract String getDetails (Context context);

	public abstract String getDetailsSecond (Context context);

	public abstract int getImageResource (Context context);

	public abstract Fragment getFragment(Context context);
}
