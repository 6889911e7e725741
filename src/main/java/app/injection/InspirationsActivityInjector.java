/*
 * Declares the AndroidInjector for InspirationsActivity, together with the nested Builder factory
 * that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity;

public interface InspirationsActivityInjector extends AndroidInjector<InspirationsActivity> {

    interface Builder extends AndroidInjector.Factory<InspirationsActivity> {

    }
}
