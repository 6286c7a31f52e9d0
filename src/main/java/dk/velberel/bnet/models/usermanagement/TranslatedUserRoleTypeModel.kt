/*
 * A display name paired with a role-type string, shaped like BasicRoleUserModel but without the
 * object id.
 */
package dk.velberel.bnet.models.usermanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TranslatedUserRoleTypeModel(
    @SerializedName("DisplayName")
    val displayName: String,
    @SerializedName("UserRoleType")
    val userRoleyType: String): Serializable {
}
