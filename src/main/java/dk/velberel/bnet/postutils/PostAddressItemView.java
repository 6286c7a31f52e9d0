/*
 * Row view for one address-book entry. The constructors inflate the row layout into this
 * RelativeLayout, and init fills the email and name text views from a PostAddress each time the
 * row is bound.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PostAddress;

public class PostAddressItemView extends RelativeLayout {

    private final Context mContext;
    private TextView email;
    private TextView name;

    public PostAddressItemView(Context context) {
        super(context);
        this.mContext = context;

        // Passing this as the root attaches the layout's views as children of this view.
        inflate(context, R.layout.post_address_book_item_view, this);
    }

    /**
     * The child views are looked up again on every call, and postAddress must be non-null.
     */
    public void init(PostAddress postAddress) {
        this.email = this.findViewById(R.id.post_address_book_item_view_email);
        this.name = this.findViewById(R.id.post_address_book_item_view_name);
        email.setText(postAddress.Email);
        name.setText(postAddress.EmailName);
    }

    public PostAddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflate(context, R.layout.post_address_book_item_view, this);
    }
}
