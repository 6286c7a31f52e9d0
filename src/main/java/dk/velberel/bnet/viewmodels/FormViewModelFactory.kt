/*
 * Builds form view models that share the one UserObjectModel passed in at construction. create
 * tests the requested class against each supported view model in turn. A match gets a new
 * repository plus the shared model, and any other class throws IllegalArgumentException.
 */
package dk.velberel.bnet.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.contractsigning.ContractSigningRepository
import dk.velberel.bnet.repositories.vaccinationdocumentation.VaccinationRepository
import dk.velberel.bnet.viewmodels.contractsigning.ContractSigningViewModel
import dk.velberel.bnet.viewmodels.vaccinationdocumentation.VaccinationViewModel

class FormViewModelFactory(val userObjectModel: UserObjectModel<*>) : ViewModelProvider.Factory {

  override fun <T : ViewModel> create(modelClass: Class<T>): T {

    // isAssignableFrom also matches a request for a supertype, so a request for a supertype of
    // both view models gets VaccinationViewModel because this check comes first.
    if (modelClass.isAssignableFrom(VaccinationViewModel::class.java)) {
      @Suppress("UNCHECKED_CAST")
      return VaccinationViewModel(VaccinationRepository(), userObjectModel) as  T
    }

    if (modelClass.isAssignableFrom(ContractSigningViewModel::class.java)) {
      @Suppress("UNCHECKED_CAST")
      return ContractSigningViewModel(ContractSigningRepository(), userObjectModel) as  T
    }

    throw IllegalArgumentException("Unknown ViewModel class")
  }

}
