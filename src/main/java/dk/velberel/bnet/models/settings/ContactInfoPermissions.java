/*
 * Gives an AccessLevel for each contact field: address, email, phones, and a second email and
 * phone.
 */
package dk.velberel.bnet.models.settings;

public class ContactInfoPermissions {
    public int Id;
    public AccessLevel Adresse;
    public AccessLevel Email;
    public AccessLevel PhoneMobile;
    public AccessLevel Phone;

    public AccessLevel Email2;
    public AccessLevel Phone2;
}
