/*
 * Holds the full profile of a role user as exchanged in JSON. Gson fills the constructor fields
 * from the capitalised keys, while hasAccess sits outside the constructor and is set locally.
 * Login credentials may be absent from the payload, so that field is nullable.
 */
package dk.velberel.bnet.models.usermanagement

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class RoleUserModel(
                         @SerializedName("ObjectId")
                         val objectId: Long,
                         @SerializedName("FirstName")
                         val firstName: String,
                         @SerializedName("LastName")
                         val lastName: String,
                         @SerializedName("DisplayName")
                         val displayName: String,
                         @SerializedName("Email")
                         val email: String,
                         @SerializedName("PhoneNumber")
                         val phoneNumber: String,
                         @SerializedName("Birthday")
                         val  birthday: Date,
                         @SerializedName("Gender")
                         val  gender: Gender,
                         @SerializedName("RoleType")
                         val roleType: String,
                         @SerializedName("LoginCredentials")
                         val loginCredentials: RoleUserLoginCredentialsModel?): Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it; it starts false and
     * has no SerializedName key.
     */
    var hasAccess = false
}
