/*
 * Contract separating a fire-and-forget portfolio fetch from the LiveData on which its loading,
 * success and error states are later published.
 */
package dk.velberel.bnet.area.portfolio.repository

import androidx.lifecycle.LiveData

import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

interface IPortfolioRepository {

    fun getPortfolioItems(childObjectId: Int)

    fun getPortfolioItemsEvent(): LiveData<RequestResponseResource<List<Portfolio>>>
}
