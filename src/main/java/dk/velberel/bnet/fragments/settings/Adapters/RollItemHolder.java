/*
 * Keeps references to a user row's root view, display-name text and rounded profile picture. These
 * are looked up by id once, in the constructor, so that whoever binds the row can fill them and
 * attach clicks through the getters without searching the view again.
 */
package dk.velberel.bnet.fragments.settings.Adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;

public class RollItemHolder extends RecyclerView.ViewHolder {

  // References for views in the holder
  private View mainView;
  private TextView username;
  private RoundedNetworkImageView profilePicture;

  private OnUserItemClickListener mUserItemClickListener;

  /**
   * Constructor for RollItemHolder.
   *
   * @param itemView User view to be shown
   */
  public RollItemHolder(@NonNull View itemView) {
    super(itemView);

    // Get references to views
    mainView = itemView;
    // findViewById returns null when the inflated layout lacks the id, so both fields depend on
    // the row layout holding these two views.
    username = itemView.findViewById(R.id.textview_user_selection_display_name);
    profilePicture = itemView.findViewById(R.id.imageview_user_selection_profile_picture);
  }

  public View getMainView() {
    return mainView;
  }

  public RoundedNetworkImageView getProfilePicture() {
    return profilePicture;
  }

  public TextView getUsername() {
    return username;
  }

  public OnUserItemClickListener getmUserItemClickListener() {
    return mUserItemClickListener;
  }
}
