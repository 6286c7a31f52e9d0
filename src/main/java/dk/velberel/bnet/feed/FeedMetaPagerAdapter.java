/*
 * Builds the pages of a ViewPager that show each child's round profile picture with a small status
 * icon and an optional create-profile-image button. With more than one child, page 0 shows all
 * children side by side and page p shows only childList[p-1]; with exactly one child there is a
 * single page. Every inflated child item is recorded in pictures together with its Child, so the
 * status listeners and checkStatus can find its icon view later and refresh it.
 * setPageClickListner must be called before any item is clicked, because the click handlers call
 * that listener directly.
 */
package dk.velberel.bnet.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.views.OnChildPagerItemClickListener;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.Converter;

import java.util.ArrayList;
import java.util.List;

public class FeedMetaPagerAdapter extends PagerAdapter {


    /**
     * The caller's list is kept by reference, not copied; page p > 0 shows childList[p-1], so the
     * order of this list decides the page order.
     */
    private final List<Child> childList;
    /**
     * Number of pages: 1 for a single child, otherwise one combined page plus one page per child.
     * An empty list also gives 1.
     */
    private int count = 0;
    private Context context;
    /**
     * Index layout: slots 0..n-1 hold the items of the combined page, and slot n+p-1 holds the
     * item of single-child page p. With n = 3, page 2 lands in slot 4.
     */
    private ArrayList<ChildPictureConnection> pictures;
    private OnChildPagerItemClickListener pagerItemClickListener;

    /**
     * Holds the create-profile-image button of the most recently inflated item; the listener set
     * after the branches in instantiateItem applies to this last one.
     */
    private ImageView imgCreateprofileImg;

    /**
     * Example: three children give count 4 (pages All, 1, 2, 3), and one child gives count 1.
     */
    public FeedMetaPagerAdapter(Context context, List<Child> children) {
        super();
        if (children.size() == 1) {
            count = 1;
        } else {
            count = children.size() + 1;
        }

        childList = children;
        this.context = context;
        pictures = new ArrayList<>();

        // Each child gets a listener that scans pictures for entries with the same id, so one
        // status change updates the icon on both the combined page and the child's own page, using
        // the status stored on that entry's Child.
        for (final Child observedChild : children) {
            observedChild.addChildStatusChangeListener(new Child.ChildStatusChangeListener() {
                @Override
                public void onStatusChanged(Child child, Status newStatus) {
                    for (ChildPictureConnection conn : pictures) {
                        if (conn.child.id == child.id) {
                            ImageView icon = conn.picture.findViewById(R.id.feed_meta_icon);
                            icon.setImageResource(conn.child.getStatus().getIcon(conn.child.getStatus().getStatusType()));
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return (view == object);
    }

    @Override
    public Object instantiateItem(View collection, final int position) {

        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With no children an empty container is returned and is not added to the pager.
        if (childList.size() == 0) {
            return inflater.inflate(R.layout.feed_meta_image_container, null);
        }

        Child child = null;
        View view = inflater.inflate(R.layout.feed_meta_image_container, null);
        LinearLayout ll = view.findViewById(R.id.feed_meta_image_container);
        // Clears whatever the inflated layout already holds, so the container ends up with only
        // the child items added below.
        ll.removeAllViews();
        // The combined page exists only when count is above 1; with a single child, position 0
        // takes the else branch instead.
        if (position == 0 && count != 1) {
            for (int i = 0, cCount = childList.size(); i < cCount; i++) {
                View imageitem = inflater.inflate(R.layout.feed_meta_image_layout, null);
                imgCreateprofileImg = (ImageView) imageitem.findViewById(R.id.feed_meta_make_profile_image);
                child = childList.get(i);

                toggleCreateProfileImage(child, imgCreateprofileImg);
                addChildPictureToList(child, imageitem, position, i);
                ImageView imgStatus = changeStatus(imageitem, child, collection.getContext());

                RoundedNetworkImageView iview = (RoundedNetworkImageView) imageitem.findViewById(R.id.pagerImageView);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Needed width is n × (20dp + 160dp). Example: 4 children at density 2 give 4 ×
                // (40 + 320) = 1440 px, which is more than a 1080 px screen, so the icons are
                // shrunk.
                int optimalWidth = Converter.dpToPx(context, 20) * childList.size();
                int imagesWidth = Converter.dpToPx(context, 160) * childList.size();
                optimalWidth += imagesWidth;

                LinearLayout.LayoutParams lp;
                if (imageitem.getLayoutParams() != null) {
                    lp = (LinearLayout.LayoutParams) imageitem.getLayoutParams();
                } else {
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // 5dp on each side; resizeSatelliteIcons subtracts the same margins when it
                // spreads the screen width.
                int marginPx = Converter.dpToPx(context, 5);
                lp.setMargins(marginPx, 0, marginPx, 0);

                if (optimalWidth > size.x) {
                    resizeSatelliteIcons(size, marginPx, lp, imgStatus);
                    resizeSatelliteIcons(size, marginPx, lp, imgCreateprofileImg);
                }

                imageitem.setLayoutParams(lp);
                setupRoundedImageView(iview, child.getInitials());
                ll.addView(imageitem);
                // Passes i + 1 so a click on the combined page reports the index of that child's
                // own page.
                setupImageClickListener(imageitem, child, (i + 1));
                Child loopChild = child;
                imgCreateprofileImg.setOnClickListener(v -> pagerItemClickListener.onCreatedProfileImage(loopChild));
            }
            ((ViewPager) collection).addView(view, 0);

            // Images are looked up by index in the profile's child list, so that list must have
            // the same order and at least as many entries as childList.
            for (int i = 0; i < ll.getChildCount(); i++) {
                RoundedNetworkImageView niv = ll.getChildAt(i).findViewById(R.id.pagerImageView);
                if (niv != null) {
                    CommonHelpers.loadNetworkImage(niv, Profile.getInstance().getChildList().get(i).profileImageUrl);
                }
            }
        } else {
            View imageitem = inflater.inflate(R.layout.feed_meta_image_layout, null);
            imgCreateprofileImg = (ImageView) imageitem.findViewById(R.id.feed_meta_make_profile_image);

            // With one child, position 0 shows that child; otherwise position p shows
            // childList[p-1].
            if (count == 1) {
                child = childList.get(0);
            } else {
                child = childList.get(position - 1);
            }

            // The last argument is ignored for p > 0, because the slot is computed from the
            // position alone.
            addChildPictureToList(child, imageitem, position, 0);
            changeStatus(imageitem, child, collection.getContext());

            RoundedNetworkImageView iview = (RoundedNetworkImageView) imageitem.findViewById(R.id.pagerImageView);
            setupRoundedImageView(iview, child.getInitials());
            ll.addView(imageitem);
            ((ViewPager) collection).addView(view, 0);
            CommonHelpers.loadNetworkImage(iview, child.profileImageUrl);
            toggleCreateProfileImage(child, imgCreateprofileImg);

        }

        // Effectively final copy, so the anonymous listener can capture the child chosen in either
        // branch.
        Child finalChild = child;
        imgCreateprofileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerItemClickListener.onCreatedProfileImage(finalChild);
            }
        });

        return view;
    }

    /**
     * Replaces the entry if the slot exists, or appends it if the slot is exactly the next one. A
     * slot past the end is skipped, so an item is recorded only if earlier slots were filled
     * first. Example: n = 3, pictures empty, page 2 first → slot 4 > size 0, nothing stored.
     */
    private void addChildPictureToList(Child child, View picture, int position, int currentChild) {
        // Add to list if not in list, else replace
        if (position == 0) {
            currentChild = position + currentChild;
        } else {
            currentChild = childList.size() + position - 1;
        }

        if (pictures.size() > currentChild) {
            pictures.remove(currentChild);
            pictures.add(currentChild, new ChildPictureConnection(child, picture));
        } else if (pictures.size() == currentChild) {
            pictures.add(currentChild, new ChildPictureConnection(child, picture));
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state across restarts.
        return null;
    }

    /**
     * Position 0 is the combined All page and yields null. With a single child, position 0 also
     * yields null even though that page shows the child.
     */
    public Child getItemAtPosition(int position) {
        Child child;
        if (position == 0) {
            return null; // All
        } else {
            child = childList.get(position - 1);
            return child;
        }
    }

    public void setPageClickListner(OnChildPagerItemClickListener listener) {
        pagerItemClickListener = listener;
    }

    /**
     * Splits the screen width evenly after margins and makes the satellite icon a quarter of the
     * item size. Example: 1080 px, 4 children, 10 px margin → (1080 − 80) / 4 = 250 px items and
     * 62 px icons. The icon view must use RelativeLayout params.
     */
    private void resizeSatelliteIcons(Point size, int marginPx, LinearLayout.LayoutParams lp, ImageView imgStatus) {
        int oneIcon = (size.x - (childList.size() * (marginPx * 2))) / childList.size();
        lp.width = lp.height = oneIcon;
        int satIcon = lp.width / 4;
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) imgStatus.getLayoutParams();
        lp2.height = lp2.width = satIcon;
        imgStatus.setLayoutParams(lp2);
    }

    private void setupImageClickListener(View imageitem, Child child, int position) {
        // Forwards the child and the page index of that child's own page.
        imageitem.setOnClickListener(view ->  pagerItemClickListener.selectPage(child, position));
    }

    private void setupRoundedImageView(RoundedNetworkImageView iview, String initials) {
        iview.setBorderWidth(Converter.dpToPx(context, 5));
        iview.setBorderColor(Color.WHITE);
        iview.setInitials(initials);
    }

    private void toggleCreateProfileImage(Child child, ImageView imgView) {
        // The button is visible only when the child has profile-image access and has no image URL
        // yet.
        if (!Profile.getInstance().doesChildHasAccess(child.id, ConfigUtils.CustomerFeatureType.PROFILE_IMAGE)) {
            imgView.setVisibility(View.GONE);
        } else if (child.profileImageUrl == null) {
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the icon view. If the feature is disabled in AppConfig, it is hidden and no request
     * is made. Otherwise it shows the cached status at once, then requests a fresh status and
     * replaces the icon and the child's status when one arrives; errors leave the cached icon in
     * place.
     */
    public ImageView changeStatus(View item, final Child child, Context cxt) {
        final ImageView img = (ImageView) item.findViewById(R.id.feed_meta_icon);

        if (!AppConfig.hasItem(R.id.feed_meta_icon, Config.itemIds)) {
            img.setVisibility(View.GONE);
            return img;
        }

        img.setVisibility(View.VISIBLE);

        if (child.getStatus() != null) {
            img.setImageResource(child.getStatus().getIcon(child.getStatus().getStatusType()));
        }

        VolleyFeedHandles handles = new VolleyFeedHandles(cxt);
        handles.getStatus(child.id, new NetworkListener<Status>() {
            @Override
            public void onError(String errorMsg, int id) {

            }

            @Override
            public void acceptResponse(Status result) {

                if (result != null) {
                    img.setImageResource(result.getIcon(result.getStatusType()));
                    child.setStatus(result);
                }
            }
        });
        return img;
    }

    /**
     * Sends one status request per recorded item, so a child shown on both the combined and its
     * own page is fetched twice.
     */
    public void checkStatus(Context cxt) {

        if (pictures == null) {
            return;
        }

        for (ChildPictureConnection item : pictures) {
            changeStatus(item.picture, item.child, cxt);
        }
    }

    /**
     * Pairs a child with the inflated item view that shows it, so its status icon can be found
     * again.
     */
    public class ChildPictureConnection {
        public Child child;
        public View picture;

        public ChildPictureConnection(Child item, View view) {
            child = item;
            picture = view;
        }
    }

    /**
     * Does the same as the listeners registered in the constructor: it refreshes the icon of every
     * recorded item for the changed child.
     */
    public Child.ChildStatusChangeListener listener = new Child.ChildStatusChangeListener() {
        @Override
        public void onStatusChanged(Child child, Status status) {
            for (ChildPictureConnection conn : pictures) {
                if (conn.child.id == child.id) {
                    ImageView img = (ImageView) conn.picture.findViewById(R.id.feed_meta_icon);
                    img.setImageResource(conn.child.getStatus().getIcon(conn.child.getStatus().getStatusType()));
                }
            }
        }
    };
}
