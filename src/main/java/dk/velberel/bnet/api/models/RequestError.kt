/*
 * Describes a failed request by code and identifier; genericError and metadata start null and may
 * be set after construction.
 */
package dk.velberel.bnet.api.models

import dk.velberel.bnet.api.GenericErrorModel

class RequestError(var requestCode:Int, var uniqueRequestIdentifier: String)  {

    var genericError: GenericErrorModel? = null
    var metadata: Any? = null
}
