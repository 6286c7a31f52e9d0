/*
 * Shows the sending status of a message as either a progress spinner or a sent icon. The
 * constructor inflates the layout and finds both views, and the two public methods swap which one
 * is visible, so the shown state is whichever method was called last.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;

public class ContactBookMessageProgressView extends RelativeLayout {

    private ProgressBar mProgressBar;
    private ImageView   mMessageSent;

    public ContactBookMessageProgressView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contactbook_message_sending_status, this);
        initViews();
    }

    private void initViews() {
        mProgressBar = (ProgressBar) findViewById(R.id.contactbook_message_sending);
        mMessageSent = (ImageView) findViewById(R.id.contactbook_message_sent_succesfully);
    }

    public void sendingMessage (){
        mMessageSent.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void messageSent () {
        mProgressBar.setVisibility(GONE);
        mMessageSent.setVisibility(VISIBLE);
    }
}
