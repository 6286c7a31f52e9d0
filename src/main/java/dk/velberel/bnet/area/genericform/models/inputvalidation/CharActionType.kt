/*
 * Names the action a per-character input rule asks for.
 */
package dk.velberel.bnet.area.genericform.models.inputvalidation

enum class CharActionType {
    Unknown,
    Validate,
    Insert
}
