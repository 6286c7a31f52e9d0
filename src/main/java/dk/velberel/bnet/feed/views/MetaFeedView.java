/*
 * Builds the top-of-feed pager of children from one background picture, a ViewPager fed by
 * FeedMetaPagerAdapter, and a row of page dots. Page changes update the dots and tell the
 * onFilterSwitch owner which child is now selected, along with the previous and new positions. The
 * adapter reports page taps and camera presses back through the OnChildPagerItemClickListener
 * methods. This class forwards the camera press and turns a page tap into a page change.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.FeedMetaPagerAdapter;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.utils.ViewUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MetaFeedView extends FeedView implements OnChildPagerItemClickListener {
    private final ImageView cniv;
    private final LayoutInflater inflater;
    private final LinearLayout dotHolder;
    private final Context mContext;
    private final FeedCalendarView fcv;
    private final LinearLayout calendarHolder;
    private final ViewPager pager;
    private final onFilterSwitch filterSwitch;
    /**
     * Set after the first init; later binds return at once, so the pager and adapter are built
     * once per holder and keep the first item's children.
     */
    private boolean hasBeenInit = false;
    private FeedMetaPagerAdapter feedPagerAdapter;
    /**
     * Current page index, kept so onPageSelected can pass the previous one to filterSwitch.
     */
    private int currentItem = 0;

    public MetaFeedView(View view, Context context, onFilterSwitch filterSwitch) {
        super(view);

        inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cniv = view.findViewById(R.id.feed_meta_pager_background);
        calendarHolder = view.findViewById(R.id.feed_meta_calendar_holder);
        fcv = view.findViewById(R.id.feed_meta_calendar_popup);

        pager = view.findViewById(R.id.pickup_pager);

        dotHolder = view.findViewById(R.id.feed_meta_dotholder);

        mContext = context;

        this.filterSwitch = filterSwitch;
    }

    /**
     * Passes a status refresh to the adapter; does nothing before init has created it.
     */
    public void checkStatus() {
        if (feedPagerAdapter != null) {
            feedPagerAdapter.checkStatus(mContext);
        }
    }

    @Override
    public void init(FeedItem feedItem) {
        if (hasBeenInit) return;

        final MetaFeedItem mfi = (MetaFeedItem) feedItem;
        cniv.setImageResource(ViewUtils.getBackgroundPicture());

        feedPagerAdapter = new FeedMetaPagerAdapter(mContext, mfi.children);
        feedPagerAdapter.setPageClickListner(this);
        // The dot count is the number of children plus one.
        final int size = mfi.children.size() + 1;

        pager.setAdapter(feedPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                int previousItem = currentItem;
                currentItem = i;
                // The last argument is false when there is exactly one child; the dots are redrawn
                // with page i selected.
                ViewUtils.changeDot(size, dotHolder, i, mfi.children.size() != 1);
                filterSwitch.filterSwitch(feedPagerAdapter.getItemAtPosition(i), previousItem, currentItem);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Draws the initial dots at the saved page so they show before any swipe.
        ViewUtils.changeDot(size, dotHolder, currentItem, mfi.children.size() != 1);

        hasBeenInit = true;
    }

    @Override
    public void onCreatedProfileImage(@NotNull Child child) {
        filterSwitch.cameraButtonPressed(child);
    }

    @Override
    public void selectPage(@Nullable Child child, int i) {
        // Moves the pager; a change of page then reaches onPageSelected, which updates the dots
        // and the filter.
        pager.setCurrentItem(i);
    }

    public interface onFilterSwitch {
        void filterSwitch(Child child, int previous, int current);

        void cameraButtonPressed(Child child);
    }
}
