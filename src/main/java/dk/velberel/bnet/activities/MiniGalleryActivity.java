/*
 * Shows a full-screen image pager opened at a given index, with a row of dots marking the current
 * page. Images come from the "items" extra. When that extra is missing, they come from a list
 * stored in preferences under "miniGalleryWrite".
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.gallery.GalleryViewPager;
import dk.velberel.bnet.gallery.ImagePager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class MiniGalleryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_gallery);
        GalleryViewPager pager = (GalleryViewPager) findViewById(R.id.gallery_pager);
        // getExtras is null when the intent carries no extras, so the launching intent needs at
        // least one extra here.
        List items = (List) getIntent().getExtras().get("items");
        if (items == null) {
            items = (List) PrefUtils.getSerializeable(this, "miniGalleryWrite");
        }
        // The index defaults to 0 and showDots defaults to true when they are absent.
        int index = getIntent().getExtras().getInt("index", 0);
        final boolean showDots = getIntent().getExtras().getBoolean("showDots", true);
        pager.setAdapter(new ImagePager(this, items));
        pager.setCurrentItem(index);
        ViewUtils.hideBars(this);
        final LinearLayout dotHolder = (LinearLayout) findViewById(R.id.gallery_dot_holder);
        final int size = items.size();
        // The dots are redrawn on each page selection. size is captured once, so the dot count
        // follows the list as it was at creation.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ViewUtils.changeDot(size, dotHolder, position, showDots);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is registered after setCurrentItem, so the dots for the starting page are
        // drawn here.
        ViewUtils.changeDot(size, dotHolder, index, showDots);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
