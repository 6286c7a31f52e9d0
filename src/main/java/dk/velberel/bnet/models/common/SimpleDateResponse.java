/*
 * Wraps a single date that Gson reads from the JSON field "Data".
 */
package dk.velberel.bnet.models.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class SimpleDateResponse implements Serializable {

    @SerializedName("Data")
    private Date data;

    public Date getData() {
        return data;
    }
}
