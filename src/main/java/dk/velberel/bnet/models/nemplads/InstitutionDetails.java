/*
 * Every field is public and filled by Gson from the JSON key given in its annotation. There are no
 * methods, so callers read the fields directly and could also write them.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An institution's details as shown on an offer: address, contact, opening hours
 * ("HH:mm" strings), leader and special conditions.
 */
public class InstitutionDetails implements Serializable {
    @SerializedName("ObjectId")
    public int objectId;

    @SerializedName("Name")
    public String name;

    /**
     * A nested object that is null when the JSON has no AddressInfo.
     */
    @SerializedName("AddressInfo")
    public InstitutionAddressInfo addressInfo;

    /**
     * The image source and the link are kept exactly as the server sends them. Nothing here checks
     * them or builds them.
     */
    @SerializedName("AddressStreetViewImageSrc")
    public String addressStreetViewImageSrc;

    @SerializedName("AddressStreetViewHref")
    public String addressStreetViewHref;

    @SerializedName("Phone")
    public String phone;

    @SerializedName("Email")
    public String email;

    /**
     * Opening and closing times stay as text, so any comparison or arithmetic on them needs the
     * caller to parse them first.
     */
    @SerializedName("MondayOpen")
    public String mondayOpen;

    @SerializedName("MondayClose")
    public String mondayClose;

    @SerializedName("TuesdayOpen")
    public String tuesdayOpen;

    @SerializedName("TuesdayClose")
    public String tuesdayClose;

    @SerializedName("WednesdayOpen")
    public String wednesdayOpen;

    @SerializedName("WednesdayClose")
    public String wednesdayClose;

    @SerializedName("ThursdayOpen")
    public String thursdayOpen;

    @SerializedName("ThursdayClose")
    public String thursdayClose;

    @SerializedName("FridayOpen")
    public String fridayOpen;

    @SerializedName("FridayClose")
    public String fridayClose;

    /**
     * This flag is separate from the weekend times below. Those times are read whatever its value.
     */
    @SerializedName("OpenOnWeekends")
    public boolean openOnWeekends;

    @SerializedName("SaturdayOpen")
    public String saturdayOpen;

    @SerializedName("SaturdayClose")
    public String saturdayClose;

    @SerializedName("SundayOpen")
    public String sundayOpen;

    @SerializedName("SundayClose")
    public String sundayClose;

    @SerializedName("Leader")
    public String leader;

    /**
     * An array, not a list. It is null when the key is missing and empty for an empty JSON array.
     */
    @SerializedName("SpecialConditions")
    public InstitutionCondition[] specialConditions;
}
