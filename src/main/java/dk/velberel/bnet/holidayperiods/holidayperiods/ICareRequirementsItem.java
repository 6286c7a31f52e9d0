package dk.velberel.bnet.holidayperiods.holidayperiods;

/**
 * Interface for the items shown in the care requirements list
 */
public interface ICareRequirementsItem {
    type getType();

    /**
     * Ordinals serve as RecyclerView view types, so reordering the constants changes which layout
     * is used.
     */
    enum type {
        HEADER, DAY
    }

}
