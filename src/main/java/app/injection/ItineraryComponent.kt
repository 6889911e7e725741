/*
 * Dagger component, built from a bound Application, that injects ItineraryHelper and, through
 * AndroidInjector, MainApplication.
 */
package app.injection

import android.app.Application
import app.di.setters.MainApplication
import dagger.BindsInstance
import dagger.Component
import galsatia.pgs.com.galsatia.helpers.ItineraryHelper

@Component
interface ItineraryComponent : dagger.android.AndroidInjector<MainApplication> {

    fun inject(itineraryHelper: ItineraryHelper)

    @Component.Builder
    interface Builder {

        // Dagger requires this to be called before build(), which otherwise throws for the missing
        // Application binding.
        @BindsInstance
        fun setApplication(application: Application): Builder

        fun build(): ItineraryComponent
    }
}
