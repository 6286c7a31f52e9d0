package dk.velberel.bnet.calendar.interfaces;

import java.util.Date;
import java.util.List;

/**
 * Receives the date being shown and, once loaded, the dates that have events.
 */
public interface DateSelectedListener {
    /**
     *
     * @param currentPage Date that is currently being shown
     */
    void dateSelected(Date currentPage);

    /**
     * Called when the dates with events have been loaded.
     *
     * @param datesWithEvents Dates that have events
     */
    void datesLoaded(List<Date> datesWithEvents);
}
