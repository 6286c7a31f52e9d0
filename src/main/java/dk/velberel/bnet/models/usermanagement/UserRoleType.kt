/*
 * Kinds of user role; Unknown comes first, so its ordinal is zero.
 */
package dk.velberel.bnet.models.usermanagement

enum class UserRoleType {
    Unknown,
    Child,
    Parent,
    Employee,
    Relative
}
