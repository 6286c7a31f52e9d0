/*
 * Binds a meal plan item. The header and collage show it, and a text listing lunch and afternoon
 * meals for each of seven days is built and stored on the item's additionalContent.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

public class MealPlanFeedView extends FeedView {
    private final HeaderContentView hcv;
    private final CollageView cv;
    private final LinearLayout meals;
    private final Context mContext;

    public MealPlanFeedView(View view, Context context) {
        super(view);
        hcv = view.findViewById(R.id.feed_row_mealplan_contentheader);
        cv = view.findViewById(R.id.feed_row_mealplan_collage);
        meals = view.findViewById(R.id.feed_row_mealplan_meals);
        mContext = context;
    }

    @Override
    public void init(FeedItem feedItem) {
        MealPlanFeedItem mpfi = (MealPlanFeedItem) feedItem;


        hcv.init(feedItem, true);
        cv.initCollage(feedItem.mediaItems);

        // Removes any child views left in the meals container by an earlier bind.
        meals.removeAllViews();

        String ml = "";

        // Indexes 0 to 6 pick the day name from the days array, so that array must hold at least
        // seven entries.
        for (int i = 0; i < 7; i++) {
            String lunch = mpfi.getLunchString(i);
            String afternoon = mpfi.getAfternoonString(i);

            String mlLunch = mContext.getString(R.string.MealPlanLunch);
            String mlNoon = mContext.getString(R.string.MealPlanAfternoon);

            // Days with neither meal add nothing. Otherwise the day name is added, followed by a
            // labelled lunch line if there is one.
            if (!TextUtils.isEmpty(lunch) || !TextUtils.isEmpty(afternoon)) {
                ml = CommonHelpers.builderOf(ml, "\n").append(mContext.getResources().getStringArray(R.array.days)[i]).toString();
                if (!TextUtils.isEmpty(lunch)) {
                    ml = ml + "\n" + mlLunch + " " + lunch;
                }
                if (!TextUtils.isEmpty(afternoon)) {
                    // The afternoon line ends with its own newline; without an afternoon meal a
                    // newline is appended instead, so each day block ends with a newline either
                    // way.
                    ml = ml + "\n" + mlNoon + " " + afternoon + "\n";
                } else {
                    ml = CommonHelpers.concat(ml, "\n");
                }
            }
        }

        // A newline is placed in front of the whole text before it is stored on the item.
        feedItem.additionalContent = CommonHelpers.concat("\n", ml);
    }
}
