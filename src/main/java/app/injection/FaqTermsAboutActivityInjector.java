/*
 * Declares the dagger.android injector for FaqTermsAboutActivity, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity;

public interface FaqTermsAboutActivityInjector extends AndroidInjector<FaqTermsAboutActivity> {

    interface Builder extends AndroidInjector.Factory<FaqTermsAboutActivity> {}

}
