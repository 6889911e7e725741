/*
 * Stores a ViewModelFactory for GalleryViewModel on a GalleryActivity by direct assignment. The
 * activity sees the factory only after this call, and a later call replaces it.
 */
package app.gallery.view.injection;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel;
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity;

/**
 * Injection class to manually inject fields into {@link GalleryActivity}.
 */
public final class GalleryActivityInjector {
    public static void injectViewModelFactory(GalleryActivity instance, ViewModelFactory<GalleryViewModel> viewModelFactory) {
        instance.viewModelInjectionFactory = viewModelFactory;
    }
}
