/*
 * Provides a factory that configures the shared generic form for loading and submitting contact
 * information for the profile held by the Profile singleton.
 */
package dk.velberel.bnet.fragments.settings

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.models.profile.Profile

class ContactInfoFragment: GenericFormFragment() {

    companion object {
        @JvmStatic
        fun newInstance(successMessage: String): GenericFormFragment {
            // The post path is keyed by ProxyObjectId with the Profile singleton's id, so the form
            // is submitted for that profile.
            val postResultPath : MutableMap<UrlHandler.FormatTypes, String> =
                hashMapOf(
                    UrlHandler.FormatTypes.ProxyObjectId to Profile.getInstance().id.toString()
                )

            val model = GenericFormFragment().Model(
                UrlHandler.RequestPath.GET_CONTACT_INFO_FORM,
                UrlHandler.RequestPath.SEND_CONTACT_INFO_FORM,
                null,
                postResultPath,
                NemBornMediaType.None,
                null,
                false,
                successMessage
            )
            // Returns a plain GenericFormFragment built from this model, not an instance of
            // ContactInfoFragment.
            return GenericFormFragment.newInstance(model)
        }

    }
}
