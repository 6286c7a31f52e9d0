/*
 * Mutable holder pairing a proxy object id with the kind of PIN code to create. The constructor,
 * getters and setters all read and write the same two public fields, so either access path sees
 * the same values.
 */
package dk.velberel.bnet.pincode;

public class GeneratePinCodeRequest {

    public GeneratePinCodeRequest(Integer proxyObjectId, UserPinCodeType pinCodeType) {
        ProxyObjectId = proxyObjectId;
        PinCodeType = pinCodeType;
    }

    public UserPinCodeType getPinCodeType() {
        return PinCodeType;
    }

    public Integer getProxyObjectId() {
        return ProxyObjectId;
    }

    public void setPinCodeType(UserPinCodeType pinCodeType) {
        PinCodeType = pinCodeType;
    }

    public void setProxyObjectId(Integer proxyObjectId) {
        ProxyObjectId = proxyObjectId;
    }

    public Integer ProxyObjectId;
    public UserPinCodeType PinCodeType;


}
