/*
 * Builds MapViewModel objects for injection from two stored providers, one for a scheduler source
 * and one for a GalsatiaRepository. Each get() call fetches one value from each provider and
 * passes them to newInstance, which calls the view model constructor, so every call creates a new
 * view model.
 */
package app.maps.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.maps.MapViewModel;

public final class MapViewModelFactory implements Factory<MapViewModel> {
    public final Provider<SchedulerProvider> schedulerProviderProvider;
    /**
     * This provider is queried once per get() call, not once per factory.
     */
    public final Provider<GalsatiaRepository> repositoryProvider;

    public MapViewModelFactory(Provider<SchedulerProvider> schedulerProviderProvider, Provider<GalsatiaRepository> repositoryProvider) {
        this.schedulerProviderProvider = schedulerProviderProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static MapViewModelFactory create(Provider<SchedulerProvider> schedulerProviderProvider, Provider<GalsatiaRepository> repositoryProvider) {
        return new MapViewModelFactory(schedulerProviderProvider, repositoryProvider);
    }

    /**
     * Lets callers that already hold both dependencies construct the view model without providers.
     */
    public static MapViewModel newInstance(SchedulerProvider appSchedulerProvider, GalsatiaRepository repository) {
        return new MapViewModel(appSchedulerProvider, repository);
    }

    @Override
    public MapViewModel get() {
        return newInstance(schedulerProviderProvider.get(), repositoryProvider.get());
    }
}
