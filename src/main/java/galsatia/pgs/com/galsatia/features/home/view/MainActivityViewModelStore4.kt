/*
 * Returns the given activity's own ViewModelStore each call, so view models share the activity's
 * scope.
 */
package galsatia.pgs.com.galsatia.features.home.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStore4(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
