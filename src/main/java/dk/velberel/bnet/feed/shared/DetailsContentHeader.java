/*
 * Detail-screen variant of the shared header. It replaces the parent's layout with its own, which
 * adds a second header and an attachment icon that reports taps to a listener. Both initDetails
 * versions first run the parent's initDetails and then decide whether the icon shows. The
 * three-argument version also stores the listener. When shouldFilterMediaFromAttachments is set
 * beforehand, it hides the icon if every attachment is a media file.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;

public class DetailsContentHeader extends HeaderContentView {

    /**
     * Read only by the three-argument initDetails. It must be set before that call to take effect.
     */
    public Boolean shouldFilterMediaFromAttachments = false;
    private TextView secondHeader;
    private ImageView attachment;
    private AttachmentClickListener attachmentClickListener;

    public DetailsContentHeader(Context context) {
        super(context);
        // Drops the children that the parent constructor just inflated from its own layout, so
        // only the details layout remains for onFinishInflate lookups.
        this.removeAllViews();
        inflate(context, R.layout.feed_details_header, this);
    }

    public DetailsContentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.removeAllViews();
        inflate(context, R.layout.feed_details_header, this);
    }

    @Override
    public void initDetails(FeedItem item, Boolean acitivateTranslation) {
        super.initDetails(item, acitivateTranslation);
        secondHeader.setVisibility(View.GONE);
        // INVISIBLE keeps the icon's space in the row, unlike GONE, so the header text does not
        // shift when no attachments exist.
        attachment.setVisibility(View.INVISIBLE);
        if (item instanceof IAttachmentFeedItem) {
            attachment.setVisibility(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onFinishInflate() {
        // The super call binds the parent's fields by id lookup within the children currently
        // present, which are those of the details layout.
        super.onFinishInflate();
        secondHeader = (TextView) findViewById(R.id.feed_shared_content_second_header);
        attachment = (ImageView) findViewById(R.id.feed_shared_content_second_attachment);
    }

    public void setSecondHeaderVisibility(int visibility) {
    }

    /**
     * Stores the listener in the field, but the click handler below uses the captured parameter.
     * Starts with the icon invisible.
     */
    public void initDetails(FeedItem item, final AttachmentClickListener attachmentClickListener, Boolean acitivateTranslation) {
        super.initDetails(item, acitivateTranslation);
        this.attachmentClickListener = attachmentClickListener;
        secondHeader.setVisibility(View.GONE);
        getHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Layout l = getHeaderView().getLayout();
                if ( l != null){
                    int lines = l.getLineCount();
                    if ( lines > 0 ) {
                        l.getEllipsisCount(lines-1);
                    }
                }
            }
        });
        attachment.setVisibility(View.INVISIBLE);
        if (item instanceof IAttachmentFeedItem) {
            // In filter mode, one attachment whose Title MediaUtil does not treat as media is
            // enough to make the icon VISIBLE. Example: three attachments, one of them non-media,
            // give VISIBLE. When all are media the icon is GONE and gives up its space.
            if(shouldFilterMediaFromAttachments) {
                FeedAttachment[] attachments = ((IAttachmentFeedItem) item).getAttachments();
                Boolean hasNonMediaAttachments = false;
                MediaUtil mediaUtil = new MediaUtil();
                for (FeedAttachment a : attachments) {
                    if(mediaUtil.isFileMedia(a.Title)) {
                    } else {
                        hasNonMediaAttachments = true;
                    }
                }

                if(hasNonMediaAttachments) {
                    attachment.setVisibility(View.VISIBLE);
                } else {
                    attachment.setVisibility(View.GONE);
                }
            } else {
                attachment.setVisibility(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // Registered whether or not the icon is visible. When the listener is null, a tap does
        // nothing.
        attachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attachmentClickListener != null) {
                    attachmentClickListener.onAttachmentClick();
                }
            }
        });
    }

    /**
     * Implemented by callers to react to taps on the attachment icon.
     */
    public interface AttachmentClickListener {
        void onAttachmentClick();
    }
}
