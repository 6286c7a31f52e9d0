/*
 * Binds one child's contact entry in a history list: a header with the child's name, and a
 * foldable container holding one inflated block per contact person. init rebuilds the container
 * from the Contact item and leaves it folded at zero height. toggleFolding then animates it open
 * or shut and turns the arrow, with isShown tracking the current state. Empty fields are hidden,
 * and tapping a phone number opens the dialer. The item cannot be swiped, so the swipe containers
 * are null.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ContactParent;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.utils.AnimationUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.IDualTouch;

public class ContactItem extends HistoryItemView implements IDualTouch {

    private final TextView name;
    private final LinearLayout container;
    private final LinearLayout folder;
    private final ImageView arrow;
    /**
     * True while the container is expanded; init resets it to false along with the zero height.
     */
    private boolean isShown = false;
    private LayoutInflater inflater;
    private final Context mContext;
    private Contact contact;

    public ContactItem(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        name = (TextView) itemView.findViewById(R.id.history_contact_child_name);
        folder = (LinearLayout) itemView.findViewById(R.id.history_contact_folder);
        container = (LinearLayout) itemView.findViewById(R.id.history_contact_container);
        arrow = (ImageView) itemView.findViewById(R.id.history_contact_arrow);

        inflater = (LayoutInflater) itemView.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    /**
     * Rotates the arrow about the drawable's centre: 180 degrees when showOpen is false, none when
     * true. Because toggleFolding passes the state before flipping it, expanding gets 180 and
     * collapsing gets 0.
     */
    private void setArrow(boolean showOpen) {

        Matrix matrix = new Matrix();
        // setImageMatrix only takes effect with the MATRIX scale type.
        arrow.setScaleType(ImageView.ScaleType.MATRIX);  //required
        if(!showOpen) {
            matrix.postRotate((float) 180, arrow.getDrawable().getBounds().width()/2, arrow.getDrawable().getBounds().height()/2);
        } else {
            matrix.postRotate((float) 0, arrow.getDrawable().getBounds().width()/2, arrow.getDrawable().getBounds().height()/2);
        }

        arrow.setImageMatrix(matrix);
    }

    /**
     * There are no swipe backgrounds for this row, which matches isSwipeable returning false.
     */
    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    /**
     * Fills one value and label pair: both are hidden when the value is null or empty, and
     * otherwise both are shown. For phone fields the value is underlined, and a tap launches
     * ACTION_DIAL with "tel:" plus the trimmed number, which opens the dialer without placing the
     * call.
     */
    private void setupTextViews(View v, int value_id, int label_id, final String value, boolean phone){
        TextView value_view = (TextView) v.findViewById(value_id);
        TextView label_view = (TextView) v.findViewById(label_id);

        if ( ViewUtils.isNullOrEmpty(value) ){
            value_view.setVisibility(View.GONE);
            label_view.setVisibility(View.GONE);
        } else {
            value_view.setText(value);
            value_view.setVisibility(View.VISIBLE);
            label_view.setVisibility(View.VISIBLE);
        }

        if (phone){
            value_view.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            value_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" +  new StringBuilder().append(value.trim()).toString()));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void init(ListItem data) {
        contact = (Contact) data;
        name.setText(contact.ChildName);
        // Clears the views from an earlier bind, since the holder is reused for other items.
        container.removeAllViews();
        ContactParent[] contacts = contact.Contacts;

        // A null or empty contact array shows a single placeholder row instead.
        if ( contacts == null || contacts.length == 0){
            View v = inflater.inflate(R.layout.contact_no_item, null);
            container.addView(v);
        } else {
            for ( ContactParent c : contacts) {
                View v = inflater.inflate(R.layout.contact_sub_item, null);

                setupTextViews(v, R.id.contact_sub_item_address, R.id.contact_sub_item_address_label, c.Address, false);
                setupTextViews(v, R.id.contact_sub_item_name, R.id.contact_sub_item_name_label, c.Name, false);
                setupTextViews(v, R.id.contact_sub_item_phone, R.id.contact_sub_item_phone_label, c.Phone, true);
                setupTextViews(v, R.id.contact_sub_item_phone2, R.id.contact_sub_item_phone2_label, c.Phone2, true);
                setupTextViews(v, R.id.contact_sub_item_mobile, R.id.contact_sub_item_mobile_label, c.Mobile, true);
                setupTextViews(v, R.id.contact_sub_item_email, R.id.contact_sub_item_email_label, c.Email, false);
                setupTextViews(v, R.id.contact_sub_item_email2, R.id.contact_sub_item_email2_label, c.Email2, false);

                container.addView(v);
                // A divider follows every contact block, including the last one.
                View v2 = inflater.inflate(R.layout.divider, null);
                container.addView(v2);
            }
        }

        // Every bind starts folded at zero height, whatever the previous state was.
        container.getLayoutParams().height = 0;
        container.requestLayout();
        isShown = false;
    }

    public void toggleFolding() {
        // Called with the old state. For example, isShown false gives setArrow(false), a 180
        // degree turn, then expand, and isShown becomes true.
        setArrow(isShown);

        if(!isShown) {
            AnimationUtils.expand(container);
        } else {
            AnimationUtils.collapse(container);

        }
        isShown = !isShown;
    }

    public void restoreToNormal() {

    }
}
