/*
 * Kinds of PIN code a user can have; Unknown is the first constant.
 */
package dk.velberel.bnet.pincode;

public enum UserPinCodeType {
    Unknown,
    PickUpPerson
}
