/*
 * List item standing for the filter field in a list. It carries an enabled flag and forwards typed
 * text to a registered listener.
 */
package dk.velberel.bnet.sharedmenu;

import dk.velberel.bnet.models.ListItem;

import java.io.Serializable;
import java.util.Date;

public class FilterDataItem implements ListItem, Serializable {

    private boolean enabled = false;

    public FilterDataItem() {
        enabled = false;
    }

    private FilterListener filterListener;

    @Override
    public int getId() {
        // The item has no id or date range, and it compares equal to any item.
        return 0;
    }

    public type getType(){
        return type.FILTERFIELD;
    }

    @Override
    public Date getFrom() {
        return null;
    }

    @Override
    public Date getUntil() {
        return null;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface FilterListener {
        void filter(String text);
    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }


    public void filter(String text) {
        // Text is dropped when no listener is set.
        if (filterListener != null) {
            filterListener.filter(text);
        }
    }
}
