/*
 * Assigns the ViewModelFactory for StartViewModel to a StartActivity's public
 * viewModelInjectionFactory field, replacing any earlier value.
 */
package app.injection.start;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.start.StartActivity;

public final class StartActivityInjector {

    public static void injectViewModel(StartActivity activity,
        ViewModelFactory<StartViewModel> viewModelFactory){
        activity.viewModelInjectionFactory = viewModelFactory;
    }
}
