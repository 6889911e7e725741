/*
 * Stores a ViewModelFactory typed to DirectoryListViewModel in a DirectoryListActivity's
 * viewModelInjectionFactory field, replacing any earlier value without checks.
 */
package app.directory.view.inject;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryListViewModel;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity;

public final class DirectoryListActivityInjector {
    public static void injectListViewModel(DirectoryListActivity directoryListActivity, ViewModelFactory<DirectoryListViewModel> viewModelFactory) {
        directoryListActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
