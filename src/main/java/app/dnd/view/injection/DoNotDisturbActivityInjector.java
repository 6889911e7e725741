package app.dnd.view.injection;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.dnd.model.DoNotDisturbViewModel;
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity;

/**
 * Injection class to manually inject fields into {@link DoNotDisturbActivity}.
 */
public final class DoNotDisturbActivityInjector {
    /**
     * Stores the factory on the activity's viewModelInjectionFactory field. It must run before the activity
     * creates its view model.
     */
    public static void injectViewModelFactory(DoNotDisturbActivity instance, ViewModelFactory<DoNotDisturbViewModel>viewModelFactory) {
        instance.viewModelInjectionFactory = viewModelFactory;
    }
}
