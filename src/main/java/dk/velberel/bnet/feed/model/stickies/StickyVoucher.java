/*
 * Sticky about a child's voucher expiring. The sign of expireInDays picks one of three wordings in
 * both title and message: zero means today, positive means it will expire, negative means it
 * already did. Tapping opens the child's voucher list only when the child has the voucher feature.
 * Otherwise it shows a no-access alert and returns null.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.util.CommonHelpers;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickyVoucher extends StickyFeedItem {

    @SerializedName("ExpirationDate")
    public Date expirationDate;

    @SerializedName("ExpireInDays")
    public int expireInDays;

    @Override
    public String getStickyString(Context context) {
        final Profile profile = Profile.getInstance();

        String displayName = profile.getChildById(ChildId).displayName;

        // day count as text
        String val = CommonHelpers.appendIntAndString(new StringBuilder(), expireInDays, "");

        // Worked example: with expireInDays -3, the last branch removes every '-' from the
        // day-count text. The did-expire title then shows the count without its sign.
        if (expireInDays == 0) {
            return context.getString(R.string.feed_stickie_voucher_expire_today_title,
                    displayName);
        } else if (expireInDays > 0) {
            // A positive count passes the child's name and the day-count text to the will-expire
            // title.
            return context.getString(R.string.feed_stickie_voucher_will_expire_title,
                    displayName,
                    val);
        } else {
            return context.getString(R.string.feed_stickie_voucher_did_expire_title,
                    displayName,
                    val.replace("-", ""));
        }
    }

    @Override
    public String getDetails(Context context) {

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy");
        // The formatted expiry date is built before branching but used only for a positive count.
        // Its template is the survey secondary-detail string.
        String expireDate = String.format(context.getString(R.string.feed_sticky_survey_details_secondary), simpleDateFormat.format(expirationDate));

        if (expireInDays == 0) {
            return context.getString(R.string.feed_stickie_voucher_expire_today_message);
        } else if (expireInDays > 0) {
            // Only this branch needs the expiry date. The today and already-expired messages take
            // no arguments.
            return context.getString(R.string.feed_stickie_voucher_will_expire_message, expireDate);
        } else {
            return context.getString(R.string.feed_stickie_voucher_did_expire_message); //no dateformat needed
        }
    }

    @Override
    public String getDetailsSecond(Context context) {
        return null;
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.nav_voucher;
    }

    @Override
    public Fragment getFragment(Context context) {
        // Without voucher access, the alert is shown and the method falls through to return null,
        // which callers must handle.
        if (Profile.getInstance().doesChildHasAccess(ChildId, ConfigUtils.CustomerFeatureType.VOUCHER)) {
            Child child = Profile.getInstance().getChildById(ChildId);
            return VoucherListFragment.newInstance(new UserObjectModel<>(child));
        } else {
            AlertManager.showNoAccessToThisFeature(context);
        }
        return null;
    }
}
