/*
 * Builds SettingsViewModel instances for Dagger from a SchedulerProvider and a MainRepository.
 * Every time it is called, get() takes one value from each provider and passes them to
 * newInstance, which calls the SettingsViewModel constructor in the same order. The factory stores
 * only the providers, so each call returns a new view model.
 */
package app.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.main.MainRepository;
import galsatia.pgs.com.galsatia.features.settings.SettingsViewModel;

public final class SettingsViewModelFactory implements Factory<SettingsViewModel> {
  public final Provider<SchedulerProvider> configProvider;

  public final Provider<MainRepository> mainRepositoryProvider;

  public SettingsViewModelFactory(Provider<SchedulerProvider> configProvider,
      Provider<MainRepository> mainRepositoryProvider) {
    this.configProvider = configProvider;
    this.mainRepositoryProvider = mainRepositoryProvider;
  }

  public static SettingsViewModelFactory create(Provider<SchedulerProvider> configProvider,
      Provider<MainRepository> mainRepositoryProvider) {
    return new SettingsViewModelFactory(configProvider, mainRepositoryProvider);
  }

  /**
   * Usable without providers when both dependencies are already in hand.
   */
  public static SettingsViewModel newInstance(SchedulerProvider config,
      MainRepository mainRepository) {
    return new SettingsViewModel(config, mainRepository);
  }

  @Override
  public SettingsViewModel get() {
    return newInstance(configProvider.get(), mainRepositoryProvider.get());
  }
}
