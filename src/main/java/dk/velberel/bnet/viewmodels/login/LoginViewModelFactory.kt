/*
 * Builds LoginViewModel with the shared LoginRepository and UserRepository instances when the
 * view-model provider asks for one; any other class is refused.
 */
package dk.velberel.bnet.viewmodels.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dk.velberel.bnet.repositories.login.implementation.LoginRepository
import dk.velberel.bnet.repositories.user.implementation.UserRepository

class LoginViewModelFactory : ViewModelProvider.Factory {

  override fun <T : ViewModel> create(modelClass: Class<T>): T {

    // isAssignableFrom also accepts a supertype of LoginViewModel, which then receives a
    // LoginViewModel.
    if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
      @Suppress("UNCHECKED_CAST")
      return LoginViewModel(LoginRepository.instance, UserRepository.instance) as T
    }

    throw IllegalArgumentException("Unknown ViewModel class")
  }

}
