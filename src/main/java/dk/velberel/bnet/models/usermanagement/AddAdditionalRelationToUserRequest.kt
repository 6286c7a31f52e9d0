/*
 * Holds the ids of the granting user, the receiving user and the target object, plus a role-type
 * string.
 */
package dk.velberel.bnet.models.usermanagement

class AddAdditionalRelationToUserRequest(private val permissionGrantedBy: Int, private val permissionGrantedTo: Int, private val targetObjectId: Int, private val userRoleType: String)
