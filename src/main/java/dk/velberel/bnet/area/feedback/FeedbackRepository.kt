/*
 * Fetches the feedback form list for a child and publishes each stage on one LiveData shared by
 * all callers through the single instance. getItems first posts a loading resource, then the
 * network callback replaces it with an error (message and status code) or a success (the array as
 * a list). Setting a LiveData value requires the main thread, so getItems and these callbacks must
 * run there.
 */
package dk.velberel.bnet.area.feedback

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class FeedbackRepository: IFeedbackRepository {

    private val volleyFeedHandles = VolleyFeedHandles()
    private val event: MutableLiveData<RequestResponseResource<List<FormListItemModel>>> = MutableLiveData()

    companion object {

        // Created once with the class, so every caller shares the same event and in-flight state.
        private val instance = FeedbackRepository()

        fun getInstance(): FeedbackRepository {
            return instance
        }
    }

    override fun getItemsEvent(): MutableLiveData<RequestResponseResource<List<FormListItemModel>>> {
        return this.event
    }

    override fun getItems(child: Child) {
        // Observers see loading with no data until the callback replaces it.
        this.event.value = RequestResponseResource.Companion.loading(null)
        this.volleyFeedHandles.getFeedbackListItems(
            UrlHandler.RequestPath.FEEDBACK_FORM_LIST, child,
        object : NetworkListener<Array<FormListItemModel>> {
            override fun onError(error: String?, statusCode: Int) {
                val response = RequestResponseResource.Companion.error<List<FormListItemModel>>(error, null, statusCode)
                this@FeedbackRepository.event.value = response
            }

            override fun acceptResponse(data: Array<FormListItemModel>?) {
                // The array from the network layer is converted to the List type the observers
                // expect.
                val listItems = data!!.toList()
                val response = RequestResponseResource.success(listItems)
                this@FeedbackRepository.event.value = response
            }
        })
    }
}
