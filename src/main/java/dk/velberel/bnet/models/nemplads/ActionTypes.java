/*
 * Lists the values Action's actionType can hold, matched by Gson against the JSON text by constant
 * name.
 */
package dk.velberel.bnet.models.nemplads;

public enum ActionTypes {
    Empty,
    ConfirmRegistration,
    ConfirmResignation,
    ConfirmCancellation
}
