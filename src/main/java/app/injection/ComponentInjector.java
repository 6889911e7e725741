/*
 * Declares the AndroidInjector for OverlayInnerFragment, with the nested Builder as the factory
 * that creates it.
 */
package app.injection;

import app.inspirations.di.fragment.OverlayInnerFragment;

import dagger.android.AndroidInjector;

public interface ComponentInjector extends AndroidInjector<OverlayInnerFragment> {
    interface Builder extends AndroidInjector.Factory<OverlayInnerFragment> {
    }
}
