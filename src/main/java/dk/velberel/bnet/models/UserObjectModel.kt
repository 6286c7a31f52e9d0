/*
 * Holds display data for a user object: an id, name, optional image URL and description, an
 * institution id and a generic presented object. Each constructor fills a different subset and
 * leaves the rest null or zero. Only the Child constructor sets institutionObjectId.
 */
package dk.velberel.bnet.models

import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile

class UserObjectModel<T> {
    var name: String? = null
    var profileImageUrl: String? = null
    var description: UserDescriptionModel? = null
    var userObjectId = 0
    var institutionObjectId = 0
    var presentedObject : T? = null

    constructor(userObjectId: Int, name: String, profileImageUrl: String?)
    {
        this.userObjectId = userObjectId;
        this.name = name
        this.profileImageUrl = profileImageUrl
    }

    constructor(userObjectId: Int, name: String)
    {
        this.userObjectId = userObjectId;
        this.name = name
    }

    constructor(child: Child) {
        this.userObjectId = child.id
        this.name = child.displayName
        this.profileImageUrl = child.profileImageUrl
        this.institutionObjectId = child.institution.InstitutionId
    }

    /**
     * Looks the child up by the given id in the Profile singleton and ignores this object's own
     * fields.
     */
    fun getChild(childId: Int): Child? {
        return Profile.getInstance().getChildById(childId)
    }

}
