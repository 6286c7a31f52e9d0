/*
 * Serializable pickup option with a display name and an integer id, extended by the bus, person
 * and activity pickup types.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class GenericPickup implements Serializable{
    public int Id;
    public String Name;
    public GenericPickup(String name, int id)
    {
        Id = id;
        Name = name;
    }

    public int getId() {
        return Id;
    }
}
