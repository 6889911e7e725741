/*
 * Gives a SettingsActivity the ViewModelFactory for its SettingsViewModel by assigning the public
 * viewModelInjectionFactory field; a null argument is stored unchanged.
 */
package app.injection.settings;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.settings.SettingsViewModel;
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity;

public final class SettingsActivityInjector {
    public static void injectViewModel(SettingsActivity activity,
        ViewModelFactory<SettingsViewModel> viewModelFactory){
        activity.viewModelInjectionFactory = viewModelFactory;
    }
}
