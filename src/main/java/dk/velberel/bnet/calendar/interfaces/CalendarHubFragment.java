/*
 * Callbacks a calendar hub uses to notify its hosted fragments.
 */
package dk.velberel.bnet.calendar.interfaces;

public interface CalendarHubFragment {
    void activatedFromHub();

    void refreshHubFragment();

    void filterChanged();
}
