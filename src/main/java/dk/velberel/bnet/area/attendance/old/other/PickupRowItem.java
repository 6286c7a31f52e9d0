/*
 * Base view holder for pickup list rows. Subclasses bind an IPickupItem in init and expose the
 * main, negative and positive layouts used when swiping, plus whether the row may be swiped. The
 * context argument is accepted but not kept.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.views.IDualTouch;

public abstract class PickupRowItem extends RecyclerView.ViewHolder implements IDualTouch {

    public PickupRowItem(View itemView, Context context) {
        super(itemView);
    }

    public abstract RelativeLayout getMainContainer();

    public abstract RelativeLayout getNegativeBackground();

    public abstract RelativeLayout getPositiveBackground();

    public abstract void init(IPickupItem item);

    public abstract boolean isSwipeable();
}
