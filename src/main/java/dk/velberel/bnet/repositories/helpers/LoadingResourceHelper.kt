/*
 * Builds a new MutableLiveData that already holds a loading resource with optional data, so its
 * first observers see the loading state.
 */
package dk.velberel.bnet.repositories.helpers

import androidx.lifecycle.MutableLiveData

fun <T> getLoadingLiveData(data: T? = null): MutableLiveData<RequestResponseResource<T>> {
    val liveData: MutableLiveData<RequestResponseResource<T>> = MutableLiveData()
    liveData.value = RequestResponseResource.loading(data)
    return liveData
}
