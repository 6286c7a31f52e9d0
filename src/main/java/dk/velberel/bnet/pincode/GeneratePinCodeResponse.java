/*
 * Mutable holder for a generated PIN code, its type and its creation time, filled through the
 * constructor and read back through getters. Values pass through unchanged with no checks, so any
 * of them may be null.
 */
package dk.velberel.bnet.pincode;

import java.util.Date;

public class GeneratePinCodeResponse {

    public GeneratePinCodeResponse(Integer pinCode, UserPinCodeType pinCodeType,  Date created) {
        PinCode = pinCode;
        PinCodeType = pinCodeType;
        Created = created;
    }

    public Date getCreated() {
        return Created;
    }

    public Integer getPinCode() {
        return PinCode;
    }

    public UserPinCodeType getPinCodeType() {
        return PinCodeType;
    }

    public void setCreated(Date created) {
        Created = created;
    }

    public void setPinCode(Integer pinCode) {
        PinCode = pinCode;
    }

    public void setPinCodeType(UserPinCodeType pinCodeType) {
        PinCodeType = pinCodeType;
    }

    private Integer PinCode;
    private UserPinCodeType PinCodeType;
    /**
     * Unlike the other two fields this one is public, so it can be read or replaced directly as
     * well as through getCreated and setCreated.
     */
    public Date Created;

}
