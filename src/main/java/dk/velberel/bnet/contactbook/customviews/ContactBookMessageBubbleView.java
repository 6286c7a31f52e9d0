/*
 * Renders one text message as a chat bubble whose layout, background and alignment depend on
 * whether the current user sent it. Each constructor inflates the matching layout and then runs
 * setup, which finds the text view, sets the text and styles it.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class ContactBookMessageBubbleView extends RelativeLayout {

    private TextView mMessageText;
    private ImageView iconTail;

    public ContactBookMessageBubbleView(Context context, boolean me, String message) {
        super(context);
        // Must run before setup, which finds views inside the inflated layout.
        inflate(me);
        setup(message, me);

    }

    public ContactBookMessageBubbleView(Context context, AttributeSet attrs,boolean me, String message) {
        super(context, attrs);
        inflate(me);
        setup(message, me);
    }

    /**
     * Overloads the inherited static inflate, and both layouts must contain the
     * contact_book_message view that setup looks up.
     */
    private void inflate(boolean isMyMessage){

        if (isMyMessage) {
            inflate(getContext(), R.layout.list_item_contact_book_text_bubble_me, this);
        } else {
            inflate(getContext(), R.layout.list_item_contact_book_text_bubble, this);
        }

    }

    private void setup(String message, Boolean me){

        initVariables();
        mMessageText.setText(message);

        // Own messages get the 'me' background, white text and right alignment, while others keep
        // the layout's text colour and position.
        if (me) {
            mMessageText.setBackground(getResources().getDrawable(R.drawable.rounded_message_bubble_me));
            mMessageText.setTextColor(getContext().getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();
            params.addRule(ALIGN_PARENT_RIGHT);
        } else {
            mMessageText.setBackground(getResources().getDrawable(R.drawable.rounded_message_bubble_other));
        }
    }


    public void initVariables(){
        mMessageText = (TextView)findViewById(R.id.contact_book_message);
        iconTail = (ImageView)findViewById(R.id.message_tail);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

}
