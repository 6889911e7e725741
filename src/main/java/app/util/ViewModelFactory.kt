/*
 * Serves one lazily injected view model for every create call and casts it to whatever class is
 * requested.
 */
package app.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Lazy

class ViewModelFactory<VM: ViewModel>(
    private val viewModel: Lazy<VM>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return viewModel.get() as T
    }
}
