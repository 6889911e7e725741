/*
 * Builds GalleryViewModel objects for dependency injection from a SchedulerProvider provider and a
 * GalsatiaRepository provider. Creating the factory through its constructor or create() only
 * stores the providers, so nothing is resolved early.
 */
package app.gallery.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel;

public final class GalleryViewModelFactory implements Factory<GalleryViewModel> {
    public final Provider<SchedulerProvider> appContextProvider;

    public final Provider<GalsatiaRepository> repositoryProvider;

    public GalleryViewModelFactory(Provider<SchedulerProvider> appContextProvider,
                                   Provider<GalsatiaRepository> repositoryProvider) {
        this.appContextProvider = appContextProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static GalleryViewModelFactory create(
            Provider<SchedulerProvider> appContextProvider,
            Provider<GalsatiaRepository> repositoryProvider) {
        return new GalleryViewModelFactory(appContextProvider, repositoryProvider);
    }

    public static GalleryViewModel newInstance(SchedulerProvider appContext,
                                               GalsatiaRepository repository) {
        return new GalleryViewModel(appContext, repository);
    }

    @Override
    public GalleryViewModel get() {
        // Resolves both providers on each call, scheduler first, and wraps the results in a new
        // GalleryViewModel, so callers never share an instance through this method.
        return newInstance(appContextProvider.get(), repositoryProvider.get());
    }
}
