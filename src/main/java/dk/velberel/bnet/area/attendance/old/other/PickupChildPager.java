/*
 * Supplies ViewPager pages that show children's round profile pictures. With hasAllChildItem set,
 * page 0 shows every child side by side and page n shows child n - 1; otherwise page n shows child
 * n. Each page is an inflated image container that is added directly to the ViewPager and returned
 * as its own key, which is why isViewFromObject compares identity and destroyItem removes it by
 * cast.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;

import java.util.List;

public class PickupChildPager extends PagerAdapter {

    private final List<Child> childList;
    /**
     * Page count as seen by handleWithAllChildItem: one page for a single child, otherwise the
     * children plus the combined page, so 3 children give 4. getCount decides from hasAllChildItem
     * instead.
     */
    private final int count;
    private final boolean hasAllChildItem;
    private Context context;
    /**
     * Width in pixels that the combined page must fit into; 0 means the display width is used.
     */
    private int showWidth = 0;

    public PickupChildPager(Context context, List<Child> list, boolean hasAllChildItem, int showWidth) {

        this.count = list.size() == 1 ? list.size() : list.size() + 1;

        childList = list;
        this.context = context;
        this.hasAllChildItem = hasAllChildItem;
        this.showWidth = showWidth;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
        if (hasAllChildItem) {
            return childList.size() + 1;
        }
        return childList.size();
    }

    /**
     * Returns the child's index in the list, or 0 if it is absent; the index is not shifted for a
     * combined page in front.
     */
    public int getItemPosition(Child child) {
        int index = childList.indexOf(child);
        if (index >= 0) {
            return index;
        }
        return 0;
    }

    @Override
    public Object instantiateItem(View collection, final int position) {
        if (hasAllChildItem) {
            return handleWithAllChildItem(collection, position);
        } else {
            return handleWithOutAllChildItem(collection, position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // With null returned, the pager keeps no saved state for this adapter.
        return null;
    }

    private View handleWithAllChildItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.feed_meta_image_container, null);

        // With no children, the empty container is returned without being added to the pager.
        if (childList.size() == 0) {
            return view;
        }

        LinearLayout container = (LinearLayout) view.findViewById(R.id.feed_meta_image_container);
        container.removeAllViews();

        // The combined page appears at position 0 only when there is more than one child; with one
        // child, count is 1 and page 0 shows that child alone.
        if (position == 0 && count != 1) {
            int numberOfChildren = childList.size();

            for (int childNumber = 0; childNumber < numberOfChildren; childNumber++) {
                View imageView = inflater.inflate(R.layout.feed_meta_image_layout, null);
                ((ImageView) imageView.findViewById(R.id.feed_meta_icon)).setVisibility(View.GONE);
                Child currentChildInPager = this.childList.get(childNumber);
                RoundedNetworkImageView imageContainerPersonalImage = (RoundedNetworkImageView) imageView.findViewById(R.id.pagerImageView);

                Point size = new Point();
                if (showWidth != 0) {
                    size = new Point(showWidth, 0);
                } else {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
                }
                // The natural row width is 160dp per picture plus 20dp of margin per picture. If
                // that exceeds the available width, each picture becomes an equal square share
                // after 5dp is taken off each side. For example, with 3 children, 1px per dp and
                // 480px available, 540 > 480, so each side is (480 - 3 * 10) / 3 = 150.
                int calculatedmargin = Converter.dpToPx(context, 20) * childList.size();
                int calculatedContainerSize = Converter.dpToPx(context, 160) * childList.size() + calculatedmargin;
                LinearLayout.LayoutParams params;
                if (imageView.getLayoutParams() != null) {
                    params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                } else {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                int margin = Converter.dpToPx(context, 5);
                params.setMargins(margin, 0, margin, 0);

                if (calculatedContainerSize > size.x) {
                    params.width = params.height = (size.x - (childList.size() * (margin * 2))) / childList.size();
                }
                imageView.setLayoutParams(params);
                setupRoundedImageView(imageContainerPersonalImage, currentChildInPager.profileImageUrl, currentChildInPager.getInitials());

                container.addView(imageView);
            }
            ((ViewPager) collection).addView(view, 0);
            // Images are loaded only after the page is attached to the pager, taking the child for
            // each slot from the profile's child list at the same index.
            for (int childNumber = 0; childNumber < container.getChildCount(); childNumber++) {
                RoundedNetworkImageView imageContainerPersonalImage = (RoundedNetworkImageView) container.getChildAt(childNumber).findViewById(R.id.pagerImageView);
                if (imageContainerPersonalImage != null) {
                    Child currentChildInPager = Profile.getInstance().getChildList().get(childNumber);
                    CommonHelpers.loadNetworkImage(imageContainerPersonalImage, currentChildInPager.profileImageUrl);
                }
            }
        } else {
            View imageView = inflater.inflate(R.layout.feed_meta_image_layout, null);
            ((ImageView) imageView.findViewById(R.id.feed_meta_icon)).setVisibility(View.GONE);
            // Subtracts one to skip the combined page, so with 3 children page 2 shows child 1;
            // with a single child there is no combined page and index 0 is used.
            int childNumber = count == 1 ? 0 : position - 1;
            Child currentChildInPager = this.childList.get(childNumber);
            RoundedNetworkImageView imageContainerPersonalImage = (RoundedNetworkImageView) imageView.findViewById(R.id.pagerImageView);

            setupRoundedImageView(imageContainerPersonalImage, currentChildInPager.profileImageUrl, currentChildInPager.getInitials());

            container.addView(imageView);
            ((ViewPager) collection).addView(view, 0);

            CommonHelpers.loadNetworkImage(imageContainerPersonalImage, currentChildInPager.profileImageUrl);
        }
        return view;
    }

    private View handleWithOutAllChildItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.feed_meta_image_container, null);

        if (childList.size() == 0) {
            return view;
        }

        LinearLayout container = (LinearLayout) view.findViewById(R.id.feed_meta_image_container);
        container.removeAllViews();

        View imageView = inflater.inflate(R.layout.feed_meta_image_layout, null);
        ((ImageView) imageView.findViewById(R.id.feed_meta_icon)).setVisibility(View.GONE);
        // Here the position maps straight to the child index.
        Child currentChildInPager = this.childList.get(position);
        RoundedNetworkImageView imageContainerPersonalImage = (RoundedNetworkImageView) imageView.findViewById(R.id.pagerImageView);

        setupRoundedImageView(imageContainerPersonalImage, currentChildInPager.profileImageUrl, currentChildInPager.getInitials());

        container.addView(imageView);
        ((ViewPager) collection).addView(view, 0);

        return view;
    }

    /**
     * Gives the picture a 5dp white border, requests its URL through the shared Volley image
     * loader and sets the initials.
     */
    private void setupRoundedImageView(RoundedNetworkImageView imageView, String url, String initials) {
        imageView.setBorderWidth(Converter.dpToPx(context, 5));
        imageView.setBorderColor(Color.WHITE);
        imageView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
        imageView.setInitials(initials);
    }
}
