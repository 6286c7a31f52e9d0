/*
 * Public-field holder for a user's daily message; Gson maps the JSON key "Date" onto the date
 * field.
 */
package dk.velberel.bnet.sharedmenu.dataobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DailyMessageData {
    public int UserId;
    public String Message;
    @SerializedName("Date")
    public Date date;
}
