/*
 * Shows round pictures of the feed item's recipients, matched against the current profile's
 * children by their user ids. One recipient shows one picture, and two recipients show two. Three
 * or more show the first picture plus an overlay counting the rest. init simply delegates to
 * initPictures, and the views it fills are bound in onFinishInflate.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;

public class HeaderProfilePicture extends RelativeLayout {

    private RoundedNetworkImageView one, two;
    private TextView overlay;

    public HeaderProfilePicture(Context context) {
        super(context);
        inflate(context, R.layout.feed_shared_profile_picture, this);
    }

    public HeaderProfilePicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_shared_profile_picture, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        one = (RoundedNetworkImageView) findViewById(R.id.feed_profile_picture_one);
        two = (RoundedNetworkImageView) findViewById(R.id.feed_profile_picture_two);
        overlay = (TextView) findViewById(R.id.feed_profile_picture_overlay);
    }

    /**
     * When no child matches, nothing is changed, so the views keep their earlier content and
     * visibility.
     */
    private void initPictures(FeedItem item) {
        List<Child> children = Profile.getInstance().getChildListById(item.recipientUserIds);

        if (children.size() > 0) {
            one.setInitials(children.get(0).getInitials());
            // The first picture loads through VolleySingleton's image loader; the second uses
            // CommonHelpers.loadNetworkImage.
            one.setImageUrl(children.get(0).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
            if (children.size() == 1) {
                two.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }else if(children.size() == 2) {
                two.setInitials(children.get(1).getInitials());
                CommonHelpers.loadNetworkImage(two, children.get(1).profileImageUrl);
                two.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.GONE);
            }else {
                two.setImageDrawable(null);
                two.setBackground(null);
                two.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                overlay.setText(CommonHelpers.startBuilder("+").append(children.size() - 2).toString());
            }
        }
    }

    public void init(final FeedItem item) {
        initPictures(item);
    }
}
