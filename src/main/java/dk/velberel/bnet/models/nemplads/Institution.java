/*
 * Holds an institution's id and name as read by Gson. toString returns the name, so a list that
 * shows items by toString displays the name.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Institution implements Serializable {
    @SerializedName("ObjectId")
    private int objectId;

    @SerializedName("Name")
    private String name;

    public int getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
