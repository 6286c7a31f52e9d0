/*
 * Lists contact book entries for the parent's children, one row per ContactBookChildItem. Each row
 * shows the portrait, with the child's initials as placeholder, the name, the latest message and
 * its date, and an unread marker, and it hands the item to the listener when clicked.
 * updateAdapter swaps in a whole new list and redraws every row.
 */
package dk.velberel.bnet.contactbook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.util.List;

/**
 * The children whose contact book the parent can open, each with its latest message.
 */
public class ContactBookChildRecycleAdapter extends RecyclerView.Adapter<ContactBookChildRecycleAdapter.ChildItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(ContactBookChildItem item);
    }

    /**
     * Not final, because updateAdapter replaces the reference; the adapter holds the caller's list
     * itself, not a copy.
     */
    private List<ContactBookChildItem> mDataList;
    private final Context mContext;
    private final OnItemClickListener mListener;

    public ContactBookChildRecycleAdapter(List<ContactBookChildItem> dataList, Context context, OnItemClickListener listener) {
        mDataList = dataList;
        mContext = context;
        mListener = listener;
    }

    public void updateAdapter(List<ContactBookChildItem> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public ChildItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contactbook_child_item, parent, false);
        return new ChildItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildItemHolder holder, int position) {
        final ContactBookChildItem item = mDataList.get(position);
        holder.bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item captured at bind time is passed rather than re-read by position, and
                // the listener is called without a null check.
                mListener.onItemClick(item);
            }
        });
    }

    class ChildItemHolder extends RecyclerView.ViewHolder {
        private final RoundedNetworkImageView portrait;
        private final TextView name;
        private final TextView lastMessage;
        private final TextView lastMessageDate;
        private final View unread;

        ChildItemHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.contactbook_child_item_portrait);
            name = itemView.findViewById(R.id.contactbook_child_item_name);
            lastMessage = itemView.findViewById(R.id.contactbook_child_item_last_message);
            lastMessageDate = itemView.findViewById(R.id.contactbook_child_item_date);
            unread = itemView.findViewById(R.id.contactbook_child_item_unread);
        }

        void bind(ContactBookChildItem item) {
            // Initials come from the profile's child that has the item's object id, not from the
            // item. They are set before the image load so the placeholder disc shows them until a
            // bitmap is drawn.
            portrait.setInitials(Profile.getInstance().getChildById(item.getObjectId()).getInitials());
            CommonHelpers.loadNetworkImage(portrait, item.getPortraitUrl());
            name.setText(item.getName());
            lastMessage.setText(item.getLastMessage());
            // A missing date sets empty text, so a recycled row keeps no old value; otherwise the
            // pattern gives day, short month name and 24-hour time.
            lastMessageDate.setText(item.getLastMessageDate() != null ? DateUtil.datePickerDateString(item.getLastMessageDate(), "d MMM HH:mm") : "");
            // Boolean.TRUE.equals treats a null flag like false, so the marker is hidden in both
            // cases.
            unread.setVisibility(Boolean.TRUE.equals(item.getHasUnreadMessage()) ? View.VISIBLE : View.GONE);
        }
    }
}
