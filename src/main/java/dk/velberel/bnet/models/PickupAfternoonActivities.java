/*
 * Afternoon-activity pickup option that adds a profile image id to the inherited name and id.
 */
package dk.velberel.bnet.models;

public class PickupAfternoonActivities extends GenericPickup {
    public String profileImageId;
    public PickupAfternoonActivities(String name, int id, String profileImageId) {
        super(name, id);
        this.profileImageId = profileImageId;
    }
}
