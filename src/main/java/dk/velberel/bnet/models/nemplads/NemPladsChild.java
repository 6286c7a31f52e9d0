package dk.velberel.bnet.models.nemplads;

import java.io.Serializable;

/**
 * A child the parent can manage day care places for (Profile's "ChildrenNemPlads").
 */
public class NemPladsChild implements Serializable {
    /**
     * The fields are keyed by their own names, with no SerializedName.
     */
    public int Id;
    public String Name;
}
