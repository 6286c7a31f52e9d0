/*
 * Sticky saying a contract needs signing. The title and message are fixed localized strings.
 * Tapping opens the child's contract-signing form list only if the profile grants that child the
 * contract-signing feature.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;

public class StickyContractSigning extends StickyFeedItem {
	@SerializedName("ChildDisplayName")
	public String childDisplayName;

	@Override
	public String getStickyString(Context context) {
		final Profile profile = Profile.getInstance();
		final String childName = profile.getChildById(ChildId).displayName;
		return context.getString(R.string.feed_stickie_contract_needs_signing_title);
	}

	@Override
	public String getDetails(Context context) {
		return context.getString(R.string.feed_stickie_contract_needs_signing_message);
	}

	@Override
	public String getDetailsSecond(Context context) {
		return null;
	}

	@Override
	public int getImageResource(Context context) {
		return R.drawable.nav_contract_signing;
	}

	@Override
	public Fragment getFragment(Context context) {
		// Without access, a no-access alert is shown and the method falls through to return null,
		// so callers must handle a null fragment.
		if (Profile.getInstance().doesChildHasAccess(ChildId, ConfigUtils.CustomerFeatureType.contract_signing)) {
			final Child childById = Profile.getInstance().getChildById(ChildId);
			// The form list receives the child wrapped in a UserObjectModel.
			return ContractSigningFormListFragment.newInstance(new UserObjectModel<>(childById));
		} else {
			AlertManager.showNoAccessToThisFeature(context);
		}
		return null;
	}
}
