/*
 * Builds a row saying who has read a message: a label, up to amount portraits with initials and
 * network images, and a '+n' count of the remaining readers. Each init call appends these views to
 * the container from the layout without clearing it, so calling it twice duplicates the row.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.utils.GeneralUtils;

import java.util.List;

public class ContactBookSeenByView extends LinearLayout {

    private RoundedNetworkImageView   mSeenByPortrait;
    private LinearLayout   mSeenByContainer;
    private TextView mExtraViewersTextView;

    public ContactBookSeenByView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contactbook_seen_by, this);
    }


    public void init(List<ViewsOfLatestComment> readBy, int amount){

        mSeenByContainer =  (LinearLayout) findViewById(R.id.contactbook_seen_layout);


        // With 5 readers and amount 3, diff is 2, giving three portraits then '+2'. With 2 readers
        // and amount 3, diff is -1, so amount drops to 2 and no count is shown.
        int diff = readBy.size() - amount;
        if (diff < 0) {amount = readBy.size();}


        int marginInDp = 4;
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Density is cast to int before multiplying, so at a density of 2.75 the margin is 4 * 2 =
        // 8 px.
        int marginInPx = marginInDp * (int) scale;

        LayoutParams readByParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        readByParams.setMargins(0,0,marginInPx,0);
        TextView readByTv = new TextView(getContext());
        readByTv.setLayoutParams(readByParams);
        readByTv.setText(getContext().getResources().getText(R.string.contact_book_read_by));
        mSeenByContainer.addView(readByTv);

        for (int i = 0; i < amount; i++) {
            mSeenByPortrait = new RoundedNetworkImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            mSeenByPortrait.setLayoutParams(params);
            // These edits take effect because params is the object just set on the view, and 60 is
            // in pixels and replaces the MATCH_PARENT width.
            params.width = 60;
            params.height = 60;
            params.setMargins(4,0,3,0);
            mSeenByPortrait.setInitials(GeneralUtils.getInitials(readBy.get(i).getUserName()));
            CommonHelpers.loadNetworkImage(mSeenByPortrait, readBy.get(i).getUserPortraitUrl());
            mSeenByContainer.addView(mSeenByPortrait);
        }

        // A diff of zero shows no count, since every reader already has a portrait.
        if (diff > 0) {

            mExtraViewersTextView = new TextView(getContext());
            int marginInDp2 = 4;
            float scale2 = getContext().getResources().getDisplayMetrics().density;
            int marginInPx2 = marginInDp2 * (int) scale2;
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.setMargins(marginInPx2,0,0,0);
            mExtraViewersTextView.setLayoutParams(params);
            mExtraViewersTextView.setText("+"+diff);

            mSeenByContainer.addView(mExtraViewersTextView);

        }

    }

    public LinearLayout getSeenByLayoutContainer(){
        return mSeenByContainer;
    }


}
