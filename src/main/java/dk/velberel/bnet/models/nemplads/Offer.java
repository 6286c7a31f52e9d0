/*
 * Models one offered place at an institution: when it is available, how far it is from the child's
 * home, its coordinates kept as strings, its address, and a street-view image and link. An Offer
 * can be built from field values, from a JSON object using the same keys as the @SerializedName
 * annotations, or from an Android Parcel; Gson can fill the fields by reflection through those
 * annotations. Because the class is both Serializable and Parcelable it can travel in Bundles
 * either way. writeToParcel and the Parcel constructor must keep one shared field order.
 */
package dk.velberel.bnet.models.nemplads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.fragments.nemplads.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class Offer implements Serializable, Parcelable {
    /**
     * The JSON key spells the id in lowercase ("Objectid"), and the JSON constructor reads the
     * same spelling, so the two must change together.
     */
    @SerializedName("InstitutionObjectid")
    private int institutionObjectId;

    @SerializedName("InstitutionName")
    private String institutionName;

    @SerializedName("AvailableFromDate")
    private Date availableFromDate;

    @SerializedName("AvailableToDate")
    private Date availableToDate;

    /**
     * The key is DistanceFromChildInKilometers, without "Home", unlike the field name.
     */
    @SerializedName("DistanceFromChildInKilometers")
    private double distanceFromChildHomeInKilometers;

    /**
     * Latitude and Longitude stay text exactly as received; nothing in this class parses or
     * range-checks them.
     */
    @SerializedName("Latitude")
    private String latitude;

    @SerializedName("Longitude")
    private String longitude;

    @SerializedName("DistanceCalculated")
    private boolean distanceCalculated;

    @SerializedName("Address")
    private String address;

    @SerializedName("StreetViewImageSource")
    private String streetViewImageSource;

    @SerializedName("StreetViewLink")
    private String streetViewLink;

    /**
     * Stores each argument by reference, so a caller that later mutates one of the Date objects
     * also changes this offer.
     */
    public Offer(int institutionObjectId, String institutionName, Date availableFromDate, Date availableToDate, double distanceFromChildHomeInKilometers, String latitude, String longitude, boolean distanceCalculated, String address, String streetViewImageSource, String streetViewLink) {
        this.institutionObjectId = institutionObjectId;
        this.institutionName = institutionName;
        this.availableFromDate = availableFromDate;
        this.availableToDate = availableToDate;
        this.distanceFromChildHomeInKilometers = distanceFromChildHomeInKilometers;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distanceCalculated = distanceCalculated;
        this.address = address;
        this.streetViewImageSource = streetViewImageSource;
        this.streetViewLink = streetViewLink;
    }

    public String getAddress() {
        return address;
    }

    public Date getAvailableFromDate() {
        return availableFromDate;
    }

    public Date getAvailableToDate() {
        return availableToDate;
    }

    public double getDistanceFromChildHomeInKilometers() {
        return distanceFromChildHomeInKilometers;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStreetViewImageSource() {
        return streetViewImageSource;
    }

    public String getStreetViewLink() {
        return streetViewLink;
    }

    public boolean isDistanceCalculated() {
        return distanceCalculated;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvailableFromDate(Date availableFromDate) {
        this.availableFromDate = availableFromDate;
    }

    public void setAvailableToDate(Date availableToDate) {
        this.availableToDate = availableToDate;
    }

    public void setDistanceCalculated(boolean distanceCalculated) {
        this.distanceCalculated = distanceCalculated;
    }

    public void setDistanceFromChildHomeInKilometers(double distanceFromChildHomeInKilometers) {
        this.distanceFromChildHomeInKilometers = distanceFromChildHomeInKilometers;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public void setInstitutionObjectId(int institutionObjectId) {
        this.institutionObjectId = institutionObjectId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStreetViewImageSource(String streetViewImageSource) {
        this.streetViewImageSource = streetViewImageSource;
    }

    public void setStreetViewLink(String streetViewLink) {
        this.streetViewLink = streetViewLink;
    }

    /**
     * Reads every field with the opt getters, which never throw for a missing key: a missing int
     * becomes 0, a string "", and a boolean false. Only date parsing can fail, and a
     * ParseException from Utils.ParseJSONDate aborts construction.
     */
    public Offer(JSONObject jsonOffer) throws ParseException {
        institutionObjectId = jsonOffer.optInt("InstitutionObjectid");
        institutionName = jsonOffer.optString("InstitutionName");
        availableFromDate = Utils.ParseJSONDate(jsonOffer.optString("AvailableFromDate"));
        availableToDate = Utils.ParseJSONDate(jsonOffer.optString("AvailableToDate"));
        // optDouble yields NaN, not 0, for a missing or non-numeric value, so a check such as
        // distance > 0 is false for such an offer.
        distanceFromChildHomeInKilometers = jsonOffer.optDouble("DistanceFromChildInKilometers");
        latitude = jsonOffer.optString("Latitude");
        longitude = jsonOffer.optString("Longitude");
        distanceCalculated = jsonOffer.optBoolean("DistanceCalculated");
        address = jsonOffer.optString("Address");
        streetViewImageSource = jsonOffer.optString("StreetViewImageSource");
        streetViewLink = jsonOffer.optString("StreetViewLink");

    }

    /**
     * Reads in exactly the order writeToParcel writes. Any reordering or added field must change
     * both methods, or values shift into the wrong fields.
     */
    public Offer(Parcel source) {
        institutionObjectId = source.readInt();
        institutionName = source.readString();
        availableFromDate =(Date) source.readSerializable();
        availableToDate = (Date) source.readSerializable();
        distanceFromChildHomeInKilometers = source.readDouble();
        latitude = source.readString();
        longitude = source.readString();
        // Reads back the Boolean that writeValue boxed; a null class loader suffices because
        // Boolean is a platform type.
        distanceCalculated = (Boolean) source.readValue(null);
        address = source.readString();
        streetViewImageSource = source.readString();
        streetViewLink = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(institutionObjectId);
        dest.writeString(institutionName);
        // Dates go through Java serialization, which also carries a null Date.
        dest.writeSerializable(availableFromDate);
        dest.writeSerializable(availableToDate);
        dest.writeDouble(distanceFromChildHomeInKilometers);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeValue(distanceCalculated);
        dest.writeString(address);
        dest.writeString(streetViewImageSource);
        dest.writeString(streetViewLink);
    }

    /**
     * Parcelable requires this: the platform looks up this static field by name to rebuild single
     * Offers and arrays of them.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {

        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

}
