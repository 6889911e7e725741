/*
 * Creates HotelInfoViewModel instances: create stores a SchedulerProvider provider and a
 * GalsatiaRepository provider, and each get call reads both once and hands them to newInstance,
 * which runs the two-argument constructor.
 */
package app.hotel.model;

import javax.inject.Provider;

import app.util.SchedulerProvider;
import dagger.internal.Factory;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoViewModel;

public final class HotelInfoViewModel_Factory implements Factory<HotelInfoViewModel> {
  /**
   * Queried on every get call; two get calls build two separate view models.
   */
  public final Provider<SchedulerProvider> sessionProvider;
  public final Provider<GalsatiaRepository> repositoryProvider;

  public HotelInfoViewModel_Factory(Provider<SchedulerProvider> sessionProvider, Provider<GalsatiaRepository> repositoryProvider) {
    this.sessionProvider = sessionProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Only wraps the providers; nothing is read from them until get runs.
   */
  public static HotelInfoViewModel_Factory create(Provider<SchedulerProvider> sessionProvider, Provider<GalsatiaRepository> repositoryProvider) {
    return new HotelInfoViewModel_Factory(sessionProvider, repositoryProvider);
  }

  public static HotelInfoViewModel newInstance(SchedulerProvider sessionProvider, GalsatiaRepository repositoryProvider) {
    // Usable without providers when both dependencies are already at hand.
    return new HotelInfoViewModel(sessionProvider, repositoryProvider);
  }

  @Override
  public HotelInfoViewModel get() {
    // Argument order must follow newInstance's parameters: scheduler, then repository.
    return newInstance(sessionProvider.get(), repositoryProvider.get());
  }
}
