/*
 * Holds the bus and proxy-person pickup choices as two arrays.
 */
package dk.velberel.bnet.models;

public class PickupOptionsContainer {
    public PickupBus[] Busses;
    public PickupPerson[] Proxies;
}
