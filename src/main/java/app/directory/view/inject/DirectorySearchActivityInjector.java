/*
 * Stores a ViewModelFactory for DirectorySearchViewModel, the type from app.directories.viewmodel,
 * in a DirectorySearchActivity's viewModelInjectionFactory field, overwriting any earlier one.
 */
package app.directory.view.inject;

import app.directories.viewmodel.DirectorySearchViewModel;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectorySearchActivity;

public final class DirectorySearchActivityInjector {
    public static void injectSearchViewModel(DirectorySearchActivity directorySearchActivity, ViewModelFactory<DirectorySearchViewModel> viewModelFactory) {
        directorySearchActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
