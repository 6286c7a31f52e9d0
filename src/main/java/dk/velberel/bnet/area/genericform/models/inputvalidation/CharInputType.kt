/*
 * Names the kind of character a per-character input rule expects.
 */
package dk.velberel.bnet.area.genericform.models.inputvalidation

enum class CharInputType {
    Unknown,
    Numeric,
    NonNumeric
}
