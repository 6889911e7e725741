/*
 * Declares the dagger.android injector for GalleryActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity;

public interface GalleryActivityInjector extends AndroidInjector<GalleryActivity> {

    interface Builder extends AndroidInjector.Factory<GalleryActivity> {}

}
