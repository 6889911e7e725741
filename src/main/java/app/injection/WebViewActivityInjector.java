/*
 * Declares the dagger.android injector for WebViewActivity, with a nested factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.webview.WebViewActivity;

public interface WebViewActivityInjector extends AndroidInjector<WebViewActivity> {

    interface Builder extends AndroidInjector.Factory<WebViewActivity> {}

}
