/*
 * Builds FeaturesViewModel instances from two providers: create wraps the providers in a new
 * factory, and each get call pulls a SchedulerProvider and a GalsatiaRepository and passes them to
 * newInstance.
 */
package app.features.list;

import javax.inject.Provider;

import app.util.SchedulerProvider;
import dagger.internal.Factory;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;

public final class FeaturesViewModel_Factory implements Factory<FeaturesViewModel> {
  /**
   * Read anew on every get call, so whether view models share a scheduler depends on how this
   * provider is scoped.
   */
  public final Provider<SchedulerProvider> sessionProvider;
  public final Provider<GalsatiaRepository> repositoryProvider;

  public FeaturesViewModel_Factory(Provider<SchedulerProvider> sessionProvider, Provider<GalsatiaRepository> repositoryProvider) {
    this.sessionProvider = sessionProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static FeaturesViewModel_Factory create(Provider<SchedulerProvider> sessionProvider, Provider<GalsatiaRepository> repositoryProvider) {
    return new FeaturesViewModel_Factory(sessionProvider, repositoryProvider);
  }

  /**
   * Lets callers that already hold both dependencies skip the providers.
   */
  public static FeaturesViewModel newInstance(SchedulerProvider sessionProvider, GalsatiaRepository repositoryProvider) {
    return new FeaturesViewModel(sessionProvider, repositoryProvider);
  }

  @Override
  public FeaturesViewModel get() {
    // Scheduler first, then repository, matching the constructor's parameter order.
    return newInstance(sessionProvider.get(), repositoryProvider.get());
  }
}
