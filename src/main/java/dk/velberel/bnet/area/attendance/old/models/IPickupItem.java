/*
 * Items in the pickup list, told apart by their type and id.
 */
package dk.velberel.bnet.area.attendance.old.models;

public interface IPickupItem extends Comparable {
    enum type {HEADER,DAY,PAGER}

    type getType();
    int getId();


}
