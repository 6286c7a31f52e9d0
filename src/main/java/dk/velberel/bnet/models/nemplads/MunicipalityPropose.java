package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The municipality's proposal for a child, with the action that accepts it.
 */
public class MunicipalityPropose implements Serializable {
    @SerializedName("Description")
    private String description;

    /**
     * The action the proposal's button runs; null when the server sends none.
     */
    @SerializedName("ButtonAction")
    private Action buttonAction;

    public String getDescription() {
        return description;
    }

    public Action getButtonAction() {
        return buttonAction;
    }
}
