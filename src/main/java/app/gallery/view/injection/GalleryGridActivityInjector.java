/*
 * Stores a ViewModelFactory for GalleryViewModel on a GalleryGridActivity by direct assignment
 * with no check. It takes the same factory type that GalleryActivity receives.
 */
package app.gallery.view.injection;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel;
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryGridActivity;

/**
 * Injection class to manually inject fields into {@link GalleryGridActivity}.
 */
public final class GalleryGridActivityInjector {
    public static void injectViewModelFactory(GalleryGridActivity instance, ViewModelFactory<GalleryViewModel> viewModelFactory) {
        instance.viewModelInjectionFactory = viewModelFactory;
    }
}
