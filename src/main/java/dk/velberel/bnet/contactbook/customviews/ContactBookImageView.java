/*
 * Displays one contact book image attachment as a card thumbnail that opens a full-screen gallery
 * on tap. init loads a 300-size thumbnail from the attachment URL, while initFromBitmap shows a
 * local bitmap and always right-aligns the card. Both first look up the views and then attach the
 * click handler. On tap, the attachment becomes a single MediaItem with a 1024-size URL, which is
 * stored in preferences for MiniGalleryActivity before that activity starts.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Date;

public class ContactBookImageView extends RelativeLayout {

    private CustomNetworkImageView mAttachmentImage;
    private CardView mCardView;
    private ContactBookMessageAttachment mAttachment;
    /**
     * Built in a field initializer, which runs after the super constructor, so getContext()
     * already returns the constructor's context.
     */
    public VolleyFeedHandles vfh = new VolleyFeedHandles(getContext());
    private MediaItem mMediaItem;

    public ContactBookImageView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contact_book_image, this);
    }

    public ContactBookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.list_item_contact_book_image, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void init(ContactBookMessageAttachment attachment, boolean sent){
        mAttachment = attachment;

        initVariables();
        // Must follow initVariables, since the handler is set on mCardView.
        initGalleryActivity();

        mAttachmentImage.setImageUrl(
                vfh.getContactBookAttachmentUrl(
                        attachment.getId(),
                        300),
                VolleySingleton.getInstance().getImageLoader());

        // Only adds a rule, so with sent false any rule already on the card stays in place.
        if (sent){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
            params.addRule(ALIGN_PARENT_RIGHT);
        }

    }

    public void initFromBitmap(Bitmap bitmap){
        initVariables();
        initGalleryActivity();
        mAttachmentImage.setLocalImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
        params.addRule(ALIGN_PARENT_RIGHT);
    }

    public void initVariables(){
        mAttachmentImage = (CustomNetworkImageView)findViewById(R.id.contact_book_image_thumbnail);
        mCardView = (CardView)findViewById(R.id.card_contact_book_message);
    }

    private void initGalleryActivity() {
        mCardView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reads mAttachment at tap time, so the item reflects the last attachment passed
                // to init.
                MediaItem item = populateMediaItem(mAttachment);

                ArrayList<MediaItem> mediaItems= new ArrayList<>();
                mediaItems.add(item);

                Intent i = new Intent(getContext(), MiniGalleryActivity.class);
                // The list goes through preferences under this key rather than through the intent,
                // and with one item the index below is always 0.
                PrefUtils.saveSerializeable(getContext(), "miniGalleryWrite", mediaItems);


                i.putExtra("index",mediaItems.indexOf(item));

                i.putExtra("showDots",false);
                getContext().startActivity(i);
            }

        });


    }

    private MediaItem populateMediaItem(ContactBookMessageAttachment item) {
        MediaItem i = new MediaItem();
        i.setDescription("");
        i.setFileName(item.getFileName());
        i.setFileSize((long) 1);
        // The gallery uses size 1024, larger than the 300 thumbnail, while a size of 1 and the
        // current date fill the remaining fields.
        i.setImageUrl(vfh.getContactBookAttachmentUrl(item.getId(), 1024));
        i.setUploadDate(new Date());
        i.setType(MediaItem.MediaType.Image);
        i.setTitle(item.getFileName());
        return i;
    }
}
