/*
 * Thin ViewModel that forwards a portfolio request to its repository and exposes that repository's
 * LiveData unchanged, so results arrive through portfolioItemEvent rather than as return values.
 */
package dk.velberel.bnet.area.portfolio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dk.velberel.bnet.area.portfolio.repository.PortfolioRepository
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RequestResponseResource

class PortfolioViewModel : ViewModel() {

    /**
     * Must be assigned before either member is used, or the lateinit access throws.
     */
    lateinit var portfolioRepository: PortfolioRepository

    fun getPortfolioItemList(selectedUserObject: UserObjectModel<*>) {
        portfolioRepository.getPortfolioItems(selectedUserObject.userObjectId)
    }

    val portfolioItemEvent: MutableLiveData<RequestResponseResource<List<Portfolio>>>
        get() = portfolioRepository.getPortfolioItemsEvent()
}
