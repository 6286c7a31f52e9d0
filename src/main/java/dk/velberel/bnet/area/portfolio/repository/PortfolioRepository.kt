/*
 * Fetches a child's portfolios through VolleyFeedHandles and publishes each request's progress on
 * one MutableLiveData: loading first, then success or error from the network callback.
 */
package dk.velberel.bnet.area.portfolio.repository

import androidx.lifecycle.MutableLiveData

import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class PortfolioRepository : IPortfolioRepository {

    /**
     * Shared by all requests, so observers see only the latest state, whichever child it was for.
     */
    private val portfolioEvent = MutableLiveData<RequestResponseResource<List<Portfolio>>>()

    private val volleyFeedHandles = VolleyFeedHandles()

    override fun getPortfolioItems(childObjectId: Int) {
        // Assigned through value, so this call is expected on the main thread, as LiveData
        // requires.
        portfolioEvent.value = RequestResponseResource.loading(null)


        volleyFeedHandles.getPortfolios(childObjectId, object : NetworkListener<Array<Portfolio>> {
            override fun onError(error: String?, statusCode: Int) {
                portfolioEvent.value = RequestResponseResource.error(error, null, statusCode)
            }

            override fun acceptResponse(data: Array<Portfolio>?) {
                portfolioEvent.value = RequestResponseResource.success(data!!.toList())
            }
        })
    }

    override fun getPortfolioItemsEvent(): MutableLiveData<RequestResponseResource<List<Portfolio>>> = portfolioEvent

    companion object {
        /**
         * Single shared instance; viewmodels that use it observe the same event stream.
         */
        val instance = PortfolioRepository()
    }
}
