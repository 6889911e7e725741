/*
 * Function object that returns the given activity's ViewModelStore each time it is invoked.
 */
package galsatia.pgs.com.galsatia.features.maps.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MapActivityViewModelStoreLambda(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
