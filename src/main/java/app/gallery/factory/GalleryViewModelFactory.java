package app.gallery.factory;

import h.c.c;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel;

/**
 * Builds a new GalleryViewModel on each get(). GalleryActivity and GalleryGridActivity are both
 * injected with a factory of this view model type.
 */
public final class GalleryViewModelFactory implements c<GalleryViewModel> {
    public final j.a.a<SchedulerProvider> appContextProvider;

    public final j.a.a<GalsatiaRepository> repositoryProvider;

    public GalleryViewModelFactory(j.a.a<SchedulerProvider> appContextProvider,
                                   j.a.a<GalsatiaRepository> repositoryProvider) {
        this.appContextProvider = appContextProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static GalleryViewModelFactory create(
            j.a.a<SchedulerProvider> appContextProvider,
            j.a.a<GalsatiaRepository> repositoryProvider) {
        // Argument order is the scheduler provider, then the repository provider.
        return new GalleryViewModelFactory(appContextProvider, repositoryProvider);
    }

    public static GalleryViewModel newInstance(SchedulerProvider appContext,
                                               GalsatiaRepository repository) {
        // Keep this in step with the GalleryViewModel constructor and with get().
        return new GalleryViewModel(appContext, repository);
    }

    @Override
    public GalleryViewModel get() {
        return newInstance(appContextProvider.get(), repositoryProvider.get());
    }
}
