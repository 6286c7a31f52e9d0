/*
 * Looks up the views of one user row once, when the holder is made. An adapter then fills in the
 * picture, name and description and drives the background that a swipe to delete reveals.
 */
package dk.velberel.bnet.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

/**
 * Holds a row of the layout user_selection_item: a user's picture, name and description,
 * and the background a swipe to delete reveals.
 */
public class UserItemHolder extends RecyclerView.ViewHolder {

    private final View mainView;
    private final RelativeLayout mainContainer;
    private final RelativeLayout negativeBackground;
    private final RoundedNetworkImageView profilePicture;
    private final TextView displayName;
    private final TextView description;
    private final ImageView arrow;

    public UserItemHolder(View view) {
        super(view);
        mainView = view;
        // Each lookup gives null if the inflated layout lacks that id, and the matching getter
        // then returns null.
        mainContainer = view.findViewById(R.id.relativelayout_selection_container);
        negativeBackground = view.findViewById(R.id.user_selection_delete);
        profilePicture = view.findViewById(R.id.imageview_user_selection_profile_picture);
        displayName = view.findViewById(R.id.textview_user_selection_display_name);
        description = view.findViewById(R.id.textview_user_selection_description);
        arrow = view.findViewById(R.id.imageview_user_selection_arrow);
    }

    public View getMainView() {
        return mainView;
    }

    public RelativeLayout getMainContainer() {
        return mainContainer;
    }

    public RelativeLayout getNegativeBackground() {
        return negativeBackground;
    }

    public RoundedNetworkImageView getProfilePicture() {
        return profilePicture;
    }

    public TextView getDisplayName() {
        return displayName;
    }

    public TextView getDescription() {
        return description;
    }

    public void setArrowVisibility(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden arrow also gives up its space in the row.
        arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Puts the row back in place after a swipe. */
    public void onItemClear() {
        // Moves the content back to its start and shrinks the delete background to zero width at
        // the row's end edge, at the content's current height, so none of it shows. Before the row
        // has been laid out, getHeight returns 0.
        mainContainer.setTranslationX(0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, mainContainer.getHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        negativeBackground.setLayoutParams(layoutParams);
    }
}
