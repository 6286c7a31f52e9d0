/*
 * Gender values, which Gson reads by exact constant name, so the JSON text must match its case.
 */
package dk.velberel.bnet.models.usermanagement

enum class Gender {
    Unknown,
    Male,
    Female,
}
