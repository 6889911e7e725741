/*
 * Produces JournalViewModel instances from four providers. create stores the providers in a new
 * factory; each get call reads every provider once, in the order scheduler, JournalObservables,
 * ItineraryHolder, DailyRepository, and hands the results to newInstance, which calls the
 * four-argument constructor. Because providers are read per call, whether two view models share a
 * dependency depends on how each provider is scoped.
 */
package app.journal.viewmodel;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.itinerary.sync.DailyRepository;
import app.itinerary.sync.JournalObservables;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;

public final class JournalViewModel_Factory implements Factory<JournalViewModel> {
  public final Provider<SchedulerProvider> sessionProvider;

  /**
   * Typed to JournalObservables; its value becomes the constructor's second argument.
   */
  public final Provider<JournalObservables> dataStoreProvider;

  public final Provider<ItineraryHolder> itineraryHolderProvider;

  /**
   * Feeds the fourth constructor argument, named journalRepository there.
   */
  public final Provider<DailyRepository> journalRepositoryProvider;

  public JournalViewModel_Factory(
      Provider<SchedulerProvider> sessionProvider,
      Provider<JournalObservables> dataStoreProvider,
      Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<DailyRepository> journalRepositoryProvider) {
    this.sessionProvider = sessionProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.itineraryHolderProvider = itineraryHolderProvider;
    this.journalRepositoryProvider = journalRepositoryProvider;
  }

  @Override
  public JournalViewModel get() {
    // Order must match newInstance's parameters; the four types differ, so swapping two would fail
    // to compile.
    return newInstance(
        sessionProvider.get(),
        dataStoreProvider.get(),
        itineraryHolderProvider.get(),
        journalRepositoryProvider.get());
  }

  public static JournalViewModel_Factory create(
      Provider<SchedulerProvider> sessionProvider,
      Provider<JournalObservables> dataStoreProvider,
      Provider<ItineraryHolder> itineraryHolderProvider,
      Provider<DailyRepository> journalRepositoryProvider) {
    // Builds a fresh factory on each call; no instance is cached.
    return new JournalViewModel_Factory(
        sessionProvider, dataStoreProvider, itineraryHolderProvider, journalRepositoryProvider);
  }

  /** Proxies {@link JournalViewModel#JournalViewModel}. */
  public static JournalViewModel newInstance(
      SchedulerProvider session,
      JournalObservables observables,
      ItineraryHolder holder,
      DailyRepository journalRepository) {
    return new JournalViewModel(session, observables, holder, journalRepository);
  }
}
