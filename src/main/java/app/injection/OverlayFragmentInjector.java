/*
 * Declares the AndroidInjector for OverlayFragment, with the nested Builder as the factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment;

public interface OverlayFragmentInjector extends AndroidInjector<OverlayFragment> {
    interface Builder extends AndroidInjector.Factory<OverlayFragment> {
    }
}
