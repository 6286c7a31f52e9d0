/*
 * Holds a mail address and a phone number as plain strings.
 */
package dk.velberel.bnet.models.settings;

public class ContactInfo {
    public String Mail;
    public String Phone;
}
