/*
 * Declares the dagger.android injector for CarouselFragment, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.home.view.CarouselFragment;

public interface CarouselFragmentInjector extends AndroidInjector<CarouselFragment> {

    interface Builder extends AndroidInjector.Factory<CarouselFragment> {}

}
