/*
 * Displays an avatar row built from a CustomAvatarModel: a display name, a network picture with
 * initials, and an optional arrow. Every constructor inflates the same layout and looks up the
 * child views. Only the model constructor fills them; the Context and AttributeSet constructors
 * leave the row with the layout's defaults.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.utils.GeneralUtils;

public class CustomAvatarView extends RelativeLayout {

    private RoundedNetworkImageView profilePicture;

    private TextView displayName;

    private TextView description;

    private ImageView ivArrow;

    private BaseViewContainerModel containerModel;

    private RelativeLayout relativeLayoutSelectionContainer;
    private OnUserItemClickListener mUserItemClickListener;

    // Background that indicates negative actions
    private RelativeLayout negativeBackground;

    public CustomAvatarView(Context context) {
        super(context);

        initViews();
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomAvatarView(Context context, CustomAvatarModel containerModel) {
        super(context);
        initViews();
        setupViewValues(containerModel);
    }

    /**
     * Inflating with this as the root makes the layout's views children of this view, so the
     * findViewById calls below can find them. The view lookups must follow the inflate or they
     * return null.
     */
    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.user_selection_item, this);

        displayName = (TextView) findViewById(R.id.textview_user_selection_display_name);
        profilePicture = (RoundedNetworkImageView) findViewById(R.id.imageview_user_selection_profile_picture);
        description = (TextView) findViewById(R.id.textview_user_selection_description);
        ivArrow = (ImageView) findViewById(R.id.imageview_user_selection_arrow);
        relativeLayoutSelectionContainer = (RelativeLayout) findViewById(R.id.relativelayout_selection_container);
        negativeBackground = (RelativeLayout) findViewById(R.id.user_selection_delete);

    }

    /**
     * The arrow uses GONE rather than INVISIBLE, so a hidden arrow also gives up its space. The
     * initials come from the full name while the text shows the display name, so the two can
     * differ.
     */
    private void setupViewValues(CustomAvatarModel containerModel) {
        this.containerModel = containerModel;

        displayName.setText(containerModel.getAvatarDisplayName());

        ivArrow.setVisibility(containerModel.isClickArrowVisible() ? VISIBLE : GONE);
        profilePicture.setInitials(GeneralUtils.getInitials(containerModel.getAvatarFullName()));
        CommonHelpers.loadNetworkImage(profilePicture, containerModel.getAvatarImageUrl());

    }
}
