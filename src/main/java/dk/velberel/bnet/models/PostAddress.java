/*
 * Address entry with organisation, privacy flag, email name and address, plus item number and
 * count.
 */
package dk.velberel.bnet.models;

public class PostAddress {
    public String Organization;
    public boolean Private;
    public String EmailName;
    public String Email;
    public int ItemNo;
    public int ItemCount;
}
