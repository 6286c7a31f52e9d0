/*
 * Two constants that separate kinds of role access management.
 */
package dk.velberel.bnet.models.usermanagement

enum class RoleAccessManagementType (){
    CHILD_ACCESS,
    USER_ROLE_ACCESS
}
