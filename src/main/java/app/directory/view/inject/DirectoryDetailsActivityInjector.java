/*
 * Stores a ViewModelFactory for DirectoryDetailsViewModel in a DirectoryDetailsActivity's
 * viewModelInjectionFactory field. Each call overwrites the previous value, and nothing is
 * validated.
 */
package app.directory.view.inject;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity;

public final class DirectoryDetailsActivityInjector {
    public static void injectDetailsViewModel(DirectoryDetailsActivity directoryDetailsActivity, ViewModelFactory<DirectoryDetailsViewModel> viewModelFactory) {
        directoryDetailsActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
