package dk.velberel.bnet.models.login;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a two-factor challenge request: how the activation code was sent.
 */
public class ActivationType {

    public enum TwoFactorType {
        Sms,
        Email
    }

    /**
     * Gson leaves twoFactorType null for any value other than "Sms" or "Email".
     */
    @SerializedName("TwoFactorType")
    private TwoFactorType twoFactorType;

    public TwoFactorType getTwoFactorType() {
        return twoFactorType;
    }
}
