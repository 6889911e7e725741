/*
 * Declares the AndroidInjector for PdfViewerActivity, with the nested Builder as the factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.documents.activity.PdfViewerActivity;

public interface PdfViewerActivityInjector extends AndroidInjector<PdfViewerActivity> {
    interface Builder extends AndroidInjector.Factory<PdfViewerActivity> {

    }
}
