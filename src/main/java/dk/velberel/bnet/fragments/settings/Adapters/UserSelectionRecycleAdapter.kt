/*
 * Shows a list of users as rows with a name, a round profile picture carrying initials, and a
 * click that passes that row's user to the listener. onCreateViewHolder inflates each row into a
 * UserItemHolder, and onBindViewHolder fills it from the item at that position. updateAdapterData
 * swaps in a whole new list and redraws every row.
 */
package dk.velberel.bnet.fragments.settings.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonHelpers
import dk.velberel.bnet.R
import dk.velberel.bnet.api.image.RoundedNetworkImageView
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.usermanagement.RoleUserModel
import dk.velberel.bnet.utils.GeneralUtils

class UserSelectionRecycleAdapter(
        private var mUserItems: List<UserObjectModel<RoleUserModel?>>,
        private val mUserItemClickListener: OnUserItemClickListener,
        private val mContext: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return mUserItems.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a UserItemHolder.
        val item = mUserItems[position]
        (viewHolder as UserItemHolder).bind(item)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing false for attachToRoot leaves it to RecyclerView to attach the row itself.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.user_selection_item, viewGroup, false)
        return UserItemHolder(view)
    }

    inner class UserItemHolder(private val mainView: View) : RecyclerView.ViewHolder(mainView) {
        private val username: TextView = mainView.findViewById(R.id.textview_user_selection_display_name)
        private val profilePicture: RoundedNetworkImageView =
            mainView.findViewById(R.id.imageview_user_selection_profile_picture)


        internal fun bind(userItem: UserObjectModel<RoleUserModel?>) {
            username.text = userItem.name
            // The listener is set again on each bind, so a recycled row reports the user it now
            // shows.
            mainView.setOnClickListener { v ->
                mUserItemClickListener.onUserItemClick(userItem)
            }
            profilePicture.setInitials(GeneralUtils.getInitials(userItem.name))

            CommonHelpers.loadNetworkImage(profilePicture, userItem.profileImageUrl)
        }
    }

    fun updateAdapterData(itemList: List<UserObjectModel<RoleUserModel?>>) {
        mUserItems = itemList
        // Every row is redrawn, since no per-item changes are worked out.
        notifyDataSetChanged()
    }
}
