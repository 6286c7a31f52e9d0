/*
 * A list row for a playdate invitee that shows an icon next to a name, both filled in by init.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class PlaydateInviteeItem extends RelativeLayout {

    private final Context mContext;

    public PlaydateInviteeItem(Context context) {
        super(context);

        mContext = context;
        inflate( context, R.layout.playdate_invitee_item, this );
    }

    public PlaydateInviteeItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        inflate( context, R.layout.playdate_invitee_item, this );
    }

    /**
     * Looks up both child views on every call. The icon is given as a drawable resource id, not a
     * bitmap.
     */
    public void init( String name, int icon_id){
        ( (ImageView) findViewById( R.id.playdate_invitee_item_icon )).setImageResource( icon_id );
        ( (TextView) findViewById(R.id.playdate_invitee_item_text)).setText( name );
    }
}
