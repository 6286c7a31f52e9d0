/*
 * Hosts the calendar screen, which shows a day, week or month fragment in one container and a
 * filter dialog that narrows items by child and by item type. On creation it shows the day view
 * and a loading bar, then asks the shared CalendarDayManager for the days from 100 days before now
 * to 100 days after. When the manager reports the content is ready, the bar is hidden and
 * switchCalendarMode either shows the day view or refreshes the current fragment. Filter changes
 * and results from launched screens update the manager's state and then notify the fragment in the
 * container. The manager is reset when the activity is destroyed, and also when back is pressed
 * with an empty fragment back stack.
 */
package dk.velberel.bnet.calendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.area.attendance.old.other.PickupChildPager;
import dk.velberel.bnet.calendar.filter.FilterItemAdaptor;
import dk.velberel.bnet.calendar.hubfragments.CalendarDayFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarMonthFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarWeekFragment;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Date;

public class CalendarHubActivity extends AppCompatActivity implements CalendarDayManagerListener {

    public enum CalendarHubMode {DAY, WEEK, MONTH, UNKNOWN}
    /**
     * Starting as UNKNOWN makes the first switchCalendarMode(DAY) call in onCreate differ from the
     * current mode, so the day fragment is actually built.
     */
    private CalendarHubMode hubMode = CalendarHubMode.UNKNOWN;

    /**
     * Only the switching branch of switchCalendarMode sets this field, and filter and refresh
     * notifications go to it.
     */
    private CalendarHubFragment currentCalendarFragment;
    /**
     * Set after a request-201 result, so that the next switchCalendarMode call refreshes the
     * fragment on screen instead of switching modes; that call clears it again.
     */
    private boolean fromActivityCallback;

    private ImageView btnFilter;
    private GridView filterGrid;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ImageView background;
    private LinearLayout dotHolder;

    public RadioRealButtonGroup segmentedController;

    private LinearLayout loadingBar;

    /**
     * onCreate ignores the saved state, so after recreate the activity comes back in day mode and
     * requests its data again.
     */
    public void refresh() {
        recreate();
    }

    public void startSpinner() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void stopSpinner() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * There are two outcomes. A new mode with no pending callback builds and shows a new fragment.
     * The same mode, or a pending callback, refreshes the current fragment. Example: the user is
     * on week and content-ready calls DAY with the flag false; WEEK differs from DAY, so the day
     * fragment replaces the week one. If the flag were true, the week fragment would be refreshed
     * and the flag cleared.
     */
    public void switchCalendarMode(CalendarHubMode mode) {
        if (hubMode != mode && !fromActivityCallback) {
            CalendarHubFragment hubFragment = null;
            BaseFragment fragment = null;
            switch (mode) {
                case DAY:
                    hubMode = hubMode.DAY;
                    CalendarDayFragment dayFragment = CalendarDayFragment.newInstance(this);
                    fragment = dayFragment;
                    hubFragment = dayFragment;
                    // Keeps the segment in step when the mode changes from code. Positions 0, 1
                    // and 2 match the ones handled in onClickedButton.
                    segmentedController.setPosition(0);
                    break;
                case WEEK:
                    hubMode = hubMode.WEEK;
                    CalendarWeekFragment weekFragment = CalendarWeekFragment.newInstance(this);
                    fragment = weekFragment;
                    hubFragment = weekFragment;
                    segmentedController.setPosition(1);
                    break;
                case MONTH:
                    hubMode = hubMode.MONTH;
                    CalendarMonthFragment monthFragment = CalendarMonthFragment.newInstance(this);
                    fragment = monthFragment;
                    hubFragment = monthFragment;
                    segmentedController.setPosition(2);
                    break;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The transaction is not added to the back stack, so back does not return to the
            // previous mode.
            ft.replace(R.id.calendar_hub_container, fragment);
            ft.commit();
            currentCalendarFragment = hubFragment;
            // commit only schedules the transaction, so this call comes before the fragment is
            // necessarily attached.
            currentCalendarFragment.activatedFromHub();
        } else {
            fromActivityCallback = false;
            currentCalendarFragment.refreshHubFragment();
        }
    }

    public void deactivateMonth() {
        // Child 2 of the segment is the month button, the same position that switches to MONTH.
        segmentedController.getChildAt(2).setEnabled(false);
    }

    public void activateMonth() {
        segmentedController.getChildAt(2).setEnabled(true);
    }

    private void showFilter() {
        Dialog filterDialog = new Dialog(this);
        filterDialog.setContentView(R.layout.calendar_filter_layout);

        // With more than one child, the pager has an extra first page for all children, so there
        // are size+1 dots. Example: with 3 children there are 4 dots; page 0 means all children
        // and page 2 means the child at list index 1.
        boolean multipleChildren = Profile.getInstance().getChildList().size() > 1;

        pager = filterDialog.findViewById(R.id.pickup_pager);
        dotHolder = filterDialog.findViewById(R.id.pickup_pager_dotholder);
        background = filterDialog.findViewById(R.id.calendar_filter_background); //setting background-picture
        PickupChildPager pagerAdapter = new PickupChildPager(this,Profile.getInstance().getChildList(),true,600);
        pager.setAdapter(pagerAdapter);
        if (multipleChildren) {
            // Opens the pager on the page that matches the manager's current child filter.
            int pageNumberToShow = CalendarDayManager.instance(this).childFilterIndexToShow();
            ViewUtils.changeDot(Profile.getInstance().getChildList().size()+1,dotHolder, pageNumberToShow,true);
            pager.setCurrentItem(pageNumberToShow);
        } else {
            ViewUtils.changeDot(Profile.getInstance().getChildList().size(),dotHolder, 0,true);
        }
        background.setImageResource(ViewUtils.getBackgroundPicture());

        filterGrid = filterDialog.findViewById(R.id.calendar_filter_gridview);
        filterGrid.setAdapter(null);
        filterGrid.setAdapter(new FilterItemAdaptor(this));

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 selects every child. Any other page selects only the child at position -
                // 1, which balances the extra all-children page.
                if (position == 0) {
                    if (multipleChildren) { ViewUtils.changeDot(Profile.getInstance().getChildList().size()+1,dotHolder, position,true); }
                    else { ViewUtils.changeDot(Profile.getInstance().getChildList().size(),dotHolder, position,true); }
                    CalendarDayManager.instance(CalendarHubActivity.this).clearFilterChildred();
                    CalendarDayManager.instance(CalendarHubActivity.this).addFilterChildAsSelected(Profile.getInstance().getChildList());
                } else {
                    ViewUtils.changeDot(Profile.getInstance().getChildList().size()+1,dotHolder, position,true);
                    CalendarDayManager.instance(CalendarHubActivity.this).clearFilterChildred();
                    CalendarDayManager.instance(CalendarHubActivity.this).addFilterChildAsSelected(Profile.getInstance().getChildList().get(position - 1));
                }
                // The icon is updated first and then the fragment is told, so both reflect the new
                // child selection.
                updateFilterButtonIcon();
                currentCalendarFragment.filterChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The grid's adapter items are CalendarItemType values, one for each cell.
                CalendarItemType type = (CalendarItemType) adapterView.getAdapter().getItem(i);

                // The state is read before the toggle below, so the icon shows the state after
                // toggling. An activated type goes back to full colour; any other type is greyed
                // out.
                if (CalendarDayManager.instance(CalendarHubActivity.this).isFilterTypeActivated(type)) {

                    ImageView imageView = ((ImageView) view.findViewById(R.id.calendar_filter_item_icon));
                    imageView.setColorFilter(null);
                    imageView.setAlpha(1f);

                } else {

                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns the icon greyscale, and the 0.3 alpha below dims it
                    // further.
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    ImageView imageView = ((ImageView) view.findViewById(R.id.calendar_filter_item_icon));
                    imageView.setColorFilter(filter);
                    imageView.setAlpha(0.3f);

                }
                CalendarDayManager.instance(CalendarHubActivity.this).toggleFilterType(type);
                updateFilterButtonIcon();
                currentCalendarFragment.filterChanged();

            }
        });

        filterDialog.show();
    }

    private void updateFilterButtonIcon() {
        // The button shows the "on" image while any child or type filter is in effect.
        if (CalendarDayManager.instance(this).isAnyFilterActive()) {

            btnFilter.setImageResource(R.drawable.calendar_filter_icon_on);

        } else {

            btnFilter.setImageResource(R.drawable.calendar_filter_icon_off);

        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the application's locale, so resources resolve in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    @Override
    public void onBackPressed() {

        // With no fragment back stack entries, back leaves the activity, so the shared manager's
        // data is cleared first. Otherwise back only pops a fragment and the loaded data is kept.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            CalendarDayManager.instance(CalendarHubActivity.this).resetManager();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: every start shows the day mode
        super.onCreate(null);
        setContentView(R.layout.activity_calendar);
        ViewUtils.setActivityLanguage(this);

        loadingBar = (LinearLayout) findViewById(R.id.fragment_details_progress);
        // The bar stays visible until requestedCalendarContentReady hides it.
        loadingBar.setVisibility(View.VISIBLE);

        segmentedController = findViewById(R.id.fragment_calendar_segment);
        // The day mode is set before the click listener is attached, so this initial setup does
        // not depend on that listener.
        segmentedController.setPosition(0);
        switchCalendarMode(CalendarHubMode.DAY);
        segmentedController.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int position) {
                if (position == 0) {
                    switchCalendarMode(CalendarHubMode.DAY);
                } else if (position == 1) {
                    switchCalendarMode(CalendarHubMode.WEEK);
                } else if (position == 2) {
                    switchCalendarMode(CalendarHubMode.MONTH);
                }
            }
        });

        btnFilter = findViewById(R.id.fragment_calendar_filter_button);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });

        // Requests about 200 days around today; this activity is the listener for the ready and
        // failed callbacks.
        CalendarDayManager.instance(CalendarHubActivity.this).requestDayInterval(DateUtil.addDays(-100, new Date()), DateUtil.addDays(100, new Date() ), CalendarHubActivity.this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // A request-200 result carries an ActivityFeedItem under "result". The details
            // fragment is found by its tag, updated, and detached and attached again so its view
            // is rebuilt. commitAllowingStateLoss lets the commit go through even if the activity
            // state was already saved.
            if (requestCode == 200) {
                ActivityFeedItem activity = (ActivityFeedItem) data.getSerializableExtra("result");

                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ActivityCalendarDetailsFragment");

                if (fragment instanceof CalendarDetailsFragment) {
                    ((CalendarDetailsFragment) fragment).updateActivity(activity);
                    getSupportFragmentManager().beginTransaction()
                            .detach(fragment)
                            .attach(fragment)
                            .commitAllowingStateLoss();
                }

            }

            // A request-201 result reloads everything from an empty manager. The flag makes the
            // coming content-ready callback refresh the mode on screen instead of forcing day
            // mode.
            if (requestCode == 201) {
                startSpinner();
                CalendarDayManager.instance(CalendarHubActivity.this).resetManager();
                CalendarDayManager.instance(CalendarHubActivity.this).requestDayInterval(DateUtil.addDays(-100, new Date()), DateUtil.addDays(100, new Date() ), CalendarHubActivity.this);
                fromActivityCallback = true;
            }


        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is a shared instance, so its data is cleared here; the next calendar screen
        // then starts without this one's state.
        CalendarDayManager.instance(CalendarHubActivity.this).resetManager();
    }



    @Override
    public void requestedCalendarContentReady() {
        loadingBar.setVisibility(View.GONE);
        // If day is already shown, or a reload is pending, this refreshes the current fragment.
        // Otherwise it switches to the day view.
        switchCalendarMode(CalendarHubMode.DAY);
    }

    @Override
    public void requestedCalendarContentFailed() {

    }


}
