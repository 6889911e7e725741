/*
 * Declares the dagger.android injector for DocumentsActivity, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity;

public interface DocumentsActivityInjector extends AndroidInjector<DocumentsActivity> {

    interface Builder extends AndroidInjector.Factory<DocumentsActivity> {}

}
