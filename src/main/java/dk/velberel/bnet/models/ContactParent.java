/*
 * Serializable contact details for one parent: name, two emails, two phones, mobile, address and
 * gender.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class ContactParent implements Serializable {
    public String Name;
    public String Email;
    public String Email2;
    public String Phone;
    public String Phone2;
    public String Mobile;
    public String Address;
    public String Gender;
}
