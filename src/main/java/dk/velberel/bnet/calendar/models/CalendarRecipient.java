/*
 * Gson-mapped recipient of a calendar item; the item views load ProfileImageUrl as a picture and
 * skip recipients whose HideFromOverview is true, treating null as shown.
 */
package dk.velberel.bnet.calendar.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CalendarRecipient implements Serializable {

    @SerializedName("Id")
    public int Id;
    @SerializedName("Name")
    public String Name;
    @SerializedName("ProfileImageUrl")
    public String ProfileImageUrl;
    @SerializedName("HideFromOverview")
    public Boolean HideFromOverview;
}
