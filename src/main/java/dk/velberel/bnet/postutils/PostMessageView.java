/*
 * Row holder for one mail message plus the swipe backgrounds behind it. The constructor looks up
 * the child views once and sets the positive background's colour and icon as chosen by the
 * adapter. init then fills the text, date, attachment icon and read marker on each bind. Swipe
 * handling drives the row through the IDualTouch methods: each background getter shows its own
 * background and hides the other, the swipe moves mainContainer sideways, and onItemClear or
 * resetView put it back.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class PostMessageView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, IDualTouch {

    /**
     * Body preview cut-off in characters; the cut is made at the first space at or after this
     * index.
     */
    private final int charLenght = 160;

    private final TextView content;
    private final TextView date;
    private final TextView sender;
    private final TextView fromLabel;
    private final TextView subject;
    private final ImageView attachmentIcon;
    private final ImageView readStatus;
    private RelativeLayout mainContainer;
    private final RelativeLayout positiveBackground;
    private final RelativeLayout negativeBackground;

    public void init(PostMessage pmb, Context context) {

        // Folder 1 shows the recipient under a "to" label. Other folders show the sender and leave
        // the label text as it is.
        if(pmb.MailFolder == 1) {
            this.fromLabel.setText(context.getResources().getString(R.string.nempost_to));
            this.sender.setText(pmb.ToName);
        } else {
            this.sender.setText(pmb.FromName);
        }
        // Formats the date as day/month/four-digit year in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        this.date.setText(sdf.format(pmb.TimeStamp));

        subject.setText(pmb.Subject);
        String bodyPresentation = pmb.Body;
        // Example: for a 300-character body whose first space at or after index 160 is at 172, the
        // preview is the first 172 characters plus "...". If there is no later space, indexOf
        // returns -1 and the full body is kept. Body must be non-null.
        if (bodyPresentation.length() > charLenght) {
            int nextSpace = bodyPresentation.indexOf(" ", charLenght);
            if (nextSpace < bodyPresentation.length() && nextSpace > 0) {
                bodyPresentation = bodyPresentation.substring(0, nextSpace) + "...";
            }
        }
        // br tag replacement runs on the already shortened text.
        this.content.setText(ViewUtils.replaceBrTags(bodyPresentation));

        // When there are no attachments the icon is removed from the layout, not just hidden.
        if(pmb.AttachmentCount == 0) {
            this.attachmentIcon.setVisibility(View.GONE);
        } else {
            this.attachmentIcon.setVisibility(View.VISIBLE);
        }

        if(pmb.MailOpened) {
            this.readStatus.setImageResource(R.drawable.post_circle_read);
        } else {
            this.readStatus.setImageResource(R.drawable.post_circle_unread);
        }


    }

    public PostMessageView(View v, int imageResource, int colorResource) {
        super(v);
        content = v.findViewById(R.id.post_item_content);
        date = v.findViewById(R.id.post_item_date);
        sender = v.findViewById(R.id.post_item_sender);
        fromLabel = v.findViewById(R.id.post_item_from);
        subject = v.findViewById(R.id.post_item_subject);
        attachmentIcon = v.findViewById(R.id.post_item_attachment);
        readStatus = v.findViewById(R.id.post_item_read_status);

        //Left View

        positiveBackground = v.findViewById(R.id.post_item_positive_background);
        // The colour and image come from the adapter, which picks them by slide type.
        positiveBackground.setBackgroundResource(colorResource);
        ImageView backgroundImage = positiveBackground.findViewById(R.id.post_item_positive_background_image);
        backgroundImage.setImageResource(imageResource);

        negativeBackground = v.findViewById(R.id.post_item_negative_background);
        //Center
        mainContainer = v.findViewById(R.id.post_item_main_container);

    }

    /**
     * Returns the row to its resting state after a swipe: both backgrounds hidden and no
     * horizontal offset.
     */
    @Override
    public void onItemClear() {

        negativeBackground.setVisibility(View.GONE);
        positiveBackground.setVisibility(View.GONE);
        mainContainer.setTranslationX(0);
    }

    /**
     * Every message row can be swiped.
     */
    @Override
    public boolean isSwipeable() {
        return true;
    }

    /**
     * Sizes both backgrounds to mainContainer's current size; before layout that size is 0 by 0.
     */
    public void resetView() {
        mainContainer.setTranslationX(0);
        positiveBackground.setLayoutParams(new RelativeLayout.LayoutParams(mainContainer.getWidth(), mainContainer.getHeight()));
        negativeBackground.setLayoutParams(new RelativeLayout.LayoutParams(mainContainer.getWidth(), mainContainer.getHeight()));
    }

    /**
     * Not a plain getter: calling it shows this background and hides the positive one, so
     * whichever getter is called decides which side is visible.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        negativeBackground.setVisibility(View.VISIBLE);
        positiveBackground.setVisibility(View.GONE);

        return negativeBackground;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        positiveBackground.setVisibility(View.VISIBLE);
        negativeBackground.setVisibility(View.GONE);
        return positiveBackground;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return mainContainer;
    }

    @Override
    public void onItemSelected() {

    }


}
