/*
 * Serializable id-and-name pair for a playdate host or invitee.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class PlaydatePerson implements Serializable {
    public int Id;
    public String Name;
}
