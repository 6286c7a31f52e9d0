/*
 * Callback pair: acceptResponse receives a nullable T, and onError receives a nullable
 * RequestError.
 */
package dk.velberel.bnet.api

import dk.velberel.bnet.api.models.RequestError

interface ResponseListener<T> {
    fun acceptResponse(data: T?)
    fun onError(error: RequestError?)
}
