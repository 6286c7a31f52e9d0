/*
 * Stores a mutable username and password, both empty strings by default, in a view container model
 * with no data model.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers

import android.view.View

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class CredentialsModel(
    var username: String = "",
    var password: String = ""
) : BaseViewContainerModel<Any>() {
    override fun getAssociatedView(): View {
        TODO("Not yet implemented")
    }

    override fun getAssociatedDataModel(): Any? {
        return null
    }

    /**
     * Reports the requirement as met whatever the fields hold, even when both are empty.
     */
    override fun isRequiredfulfilled(): Boolean {
        return true
    }

}
