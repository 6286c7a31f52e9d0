/*
 * Pairs a granting user id and a target object id with a full RoleUserModel.
 */
package dk.velberel.bnet.models.usermanagement

class CreateUserRoleRequest(private val permissionGrantedBy: Int, private val permissionGrantedTo: RoleUserModel, private val targetObjectId: Int) {
}
