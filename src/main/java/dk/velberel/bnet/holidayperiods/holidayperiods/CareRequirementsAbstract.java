/*
 * Base view holder for rows of the holiday care list; each subclass fills its views from the item
 * passed to init, and the context argument is not kept here.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CareRequirementsAbstract extends RecyclerView.ViewHolder {
    public CareRequirementsAbstract(View itemView, Context context) {
        super(itemView);
    }

    public abstract void init(ICareRequirementsItem item);
}
