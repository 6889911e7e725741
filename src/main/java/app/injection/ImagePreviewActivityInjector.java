/*
 * Declares the AndroidInjector for ImagePreviewActivity, together with the nested Builder factory
 * that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity;

public interface ImagePreviewActivityInjector extends AndroidInjector<ImagePreviewActivity> {
    interface Builder extends AndroidInjector.Factory<ImagePreviewActivity> {

    }
}
