/*
 * Identifies one check-in beacon by Uuid, Major and Minor, together with a Name and a statusDate;
 * Child.getBeaconFromUuid matches on Uuid alone.
 */
package dk.velberel.bnet.models.profile;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class BeaconModel implements Serializable {

    public UUID Uuid;
    public int Major;
    public int Minor;
    public String Name;
    public Date statusDate;

}
