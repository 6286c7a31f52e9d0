/*
 * Shows one illness absence as a history row: the child's picture and initials, the cause in the
 * current language, and the absent dates as one day or a range. The row counts as swipeable only
 * after init has set the illness. While the row is swiped, one of two backgrounds shows behind the
 * main container, and onItemClear hides both and moves the container back.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class IllnessItem extends HistoryItemView implements IDualTouch{


    private final RoundedNetworkImageView picture;
    private final TextView cause;
    private final TextView time;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RelativeLayout positive;
    private final Context mContext;
    private Illness illness;

    public IllnessItem(View v, Context context) {
        super(v, context);
        mContext = context;
        picture = (RoundedNetworkImageView) v.findViewById(R.id.history_sickness_picture);
        cause = (TextView) v.findViewById(R.id.history_sickness_cause);
        time = (TextView) v.findViewById(R.id.history_sickness_time);
        main = (RelativeLayout) v.findViewById(R.id.history_illness_main);
        negative = (RelativeLayout) v.findViewById(R.id.history_illness_negative_background);
        positive = (RelativeLayout) v.findViewById(R.id.history_illness_positive_background);
    }


    /**
     * The stored cause is matched, ignoring case, against the illnesses array read under the root
     * locale, and the entry at the same index in the current-locale array is returned. If nothing
     * matches, the first current-locale entry is used. Both arrays must list causes in the same
     * order, and the root array must be at least as long.
     */
    private String getLanguageVersion(String cause) {
        String[] string = mContext.getResources().getStringArray(R.array.illnesses);
        String[] defaultStrings = getDefaultStrings();
        for (int i = 0; i < string.length; i++) {
            if (defaultStrings[i].equalsIgnoreCase(cause)) return string[i];
        }

        return string[0];
    }

    /**
     * Builds a second Resources on the same assets with the locale set to Locale.ROOT. This reads
     * the illnesses array from the default resources rather than the device language.
     */
    public String[] getDefaultStrings() {
        android.content.res.Resources resources = mContext.getResources();
        Locale originalLocale = resources.getConfiguration().locale;
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = Locale.ROOT;
        Resources rootResource = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
        String[] cause = rootResource.getStringArray(R.array.illnesses);
        configuration.locale = originalLocale;
        // switches the shared assets back to the original locale
        rootResource = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);

        return cause;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public void onItemClear() {
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        main.setTranslationX(0);
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // Showing one background hides the other, so at most one is visible behind the main
        // container.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.GONE);
        return positive;
    }

    @Override
    public void init(ListItem li) {
        illness = (Illness)li;
        // The child is looked up by UserId in the Profile singleton to get the initials and
        // picture.
        Child illnessProfile = Profile.getInstance().getChildById(illness.UserId);
        picture.setInitials(illnessProfile.getInitials());
        CommonHelpers.loadNetworkImage(picture, illnessProfile.profileImageUrl);
        if (!illness.Cause.isEmpty()) {
            cause.setText(getLanguageVersion(illness.Cause));
        } else {
            // Clearing the text keeps a recycled row from showing the previous entry's cause.
            cause.setText("");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM");
        Locale lcl = Config.locale;
        Calendar calendar = Calendar.getInstance(lcl);
        calendar.setTime(illness.FirstAbsentDay);

        Calendar calendar2 = Calendar.getInstance(lcl);
        calendar2.setTime(illness.LastAbsentDay);
        String toTime;
        // Year and day of year are compared so that a first and last absent day on the same
        // calendar day print once in "d. MMMM" form. Otherwise the text is "first - last".
        if (calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
            toTime = CommonHelpers.startBuilder("").append(dateFormat.format(illness.FirstAbsentDay)).toString();
        } else {
            toTime = CommonHelpers.startBuilder("").append(dateFormat.format(illness.FirstAbsentDay)).append(" - ").append(dateFormat.format(illness.LastAbsentDay)).toString();
        }
        time.setText(toTime);
    }

    @Override
    public boolean isSwipeable() {
        // False until init has run on this holder.
        return illness != null;
    }

    public void restoreToNormal() {
        // Slides the main container back to its rest position over 5000 ms.
        main.animate().translationX(0.0f).setDuration(5000);
    }
}
