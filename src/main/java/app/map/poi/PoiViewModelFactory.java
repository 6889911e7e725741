/*
 * Builds PoisViewModel instances for Dagger from a SchedulerProvider provider and a
 * GalsatiaRepository provider. On every call, get() pulls one value from each provider and passes
 * them to newInstance, which calls the constructor. The factory caches nothing, so each get()
 * yields a new view model.
 */
package app.map.poi;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;

public final class PoiViewModelFactory implements Factory<PoisViewModel> {
  public final Provider<SchedulerProvider> configProvider;

  public final Provider<GalsatiaRepository> repositoryProvider;

  public PoiViewModelFactory(Provider<SchedulerProvider> configProvider,
      Provider<GalsatiaRepository> repositoryProvider) {
    this.configProvider = configProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static PoiViewModelFactory create(Provider<SchedulerProvider> configProvider,
      Provider<GalsatiaRepository> repositoryProvider) {
    return new PoiViewModelFactory(configProvider, repositoryProvider);
  }

  /**
   * Static entry point that bypasses the providers, so a caller already holding both dependencies
   * can build a view model directly.
   */
  public static PoisViewModel newInstance(SchedulerProvider config, GalsatiaRepository repository) {
    return new PoisViewModel(config, repository);
  }

  @Override
  public PoisViewModel get() {
    return newInstance(configProvider.get(), repositoryProvider.get());
  }
}
