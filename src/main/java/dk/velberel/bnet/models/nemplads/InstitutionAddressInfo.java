/*
 * Holds the address parts of an institution. House number and zip are strings, so leading zeros or
 * letters such as 12B are kept.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstitutionAddressInfo implements Serializable {
    @SerializedName("Street")
    public String street;

    @SerializedName("HouseNumber")
    public String houseNumber;

    @SerializedName("Zip")
    public String zip;

    @SerializedName("City")
    public String city;
}
