/*
 * Declares the dagger.android injector for GalleryGridActivity, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.gallery.view.GalleryGridActivity;

public interface GalleryGridActivityInjector extends AndroidInjector<GalleryGridActivity> {

    interface Builder extends AndroidInjector.Factory<GalleryGridActivity> {}

}
