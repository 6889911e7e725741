/*
 * Creates a LoginManager from ten dependencies: database access, a LoginApi, two observable
 * sources, the itinerary holder, preferences, a ReferenceHistoryService, a NotificationScheduler
 * and a FirebaseManager. The factory keeps Providers and defers resolution until get. get draws
 * one value from each and forwards them to the static provideLoginManager. That method can also be
 * called directly with values already resolved, and create is a static equivalent of the
 * constructor.
 */
package app.buttons;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.itinerary.sync.InspirationObservables;
import app.notification.di.NotificationScheduler;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi;
import galsatia.pgs.com.galsatia.components.repository.LoginManager;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

public final class LoginManagerFactory implements Factory<LoginManager> {
  public final Provider<DatabaseManager> sessionStoreProvider;

  public final Provider<GalsatiaDatabase> databaseProvider;

  public final Provider<LoginApi> loginApiProvider;

  public final Provider<ItineraryObservables> itineraryObservablesProvider;

  /**
   * InspirationObservables comes fifth, directly after ItineraryObservables.
   * ItineraryExporterFactory passes the same pair in the same relative order.
   */
  public final Provider<InspirationObservables> itineraryCacheProvider;

  public final Provider<ItineraryHolder> itineraryHolderProvider;

  public final Provider<PreferencesStore> settingsStoreProvider;

  public final Provider<ReferenceHistoryService> referenceHistoryServiceProvider;

  /**
   * This NotificationScheduler Provider is passed ninth, just before the FirebaseManager. It must
   * keep that slot in the constructor, create, get and provideLoginManager alike.
   */
  public final Provider<NotificationScheduler> referenceStoreProvider;

  public final Provider<FirebaseManager> firebaseManagerProvider;

  /**
   * The ten Providers are stored without being resolved or checked. A null one surfaces only when
   * get dereferences it.
   */
  public LoginManagerFactory(Provider<DatabaseManager> sessionStoreProvider,
      Provider<GalsatiaDatabase> databaseProvider, Provider<LoginApi> loginApiProvider,
      Provider<ItineraryObservables> itineraryObservablesProvider,
      Provider<InspirationObservables> itineraryCacheProvider,
      Provider<ItineraryHolder> itineraryHolderProvider, Provider<PreferencesStore> settingsStoreProvider,
      Provider<ReferenceHistoryService> referenceHistoryServiceProvider,
      Provider<NotificationScheduler> referenceStoreProvider,
      Provider<FirebaseManager> firebaseManagerProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.databaseProvider = databaseProvider;
    this.loginApiProvider = loginApiProvider;
    this.itineraryObservablesProvider = itineraryObservablesProvider;
    this.itineraryCacheProvider = itineraryCacheProvider;
    this.itineraryHolderProvider = itineraryHolderProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.referenceHistoryServiceProvider = referenceHistoryServiceProvider;
    this.referenceStoreProvider = referenceStoreProvider;
    this.firebaseManagerProvider = firebaseManagerProvider;
  }

  @Override
  public LoginManager get() {
    // Arguments are evaluated left to right. For example, if loginApiProvider, the third, throws,
    // the seven Providers after it are never asked and no LoginManager is built.
    return provideLoginManager(sessionStoreProvider.get(), databaseProvider.get(), loginApiProvider.get(), itineraryObservablesProvider.get(), itineraryCacheProvider.get(), itineraryHolderProvider.get(), settingsStoreProvider.get(), referenceHistoryServiceProvider.get(), referenceStoreProvider.get(), firebaseManagerProvider.get());
  }

  /**
   * Returns a fresh factory on each call. Two factories built from the same Providers share those
   * Providers but no other state.
   */
  public static LoginManagerFactory create(Provider<DatabaseManager> sessionStoreProvider,
      Provider<GalsatiaDatabase> databaseProvider, Provider<LoginApi> loginApiProvider,
      Provider<ItineraryObservables> itineraryObservablesProvider,
      Provider<InspirationObservables> itineraryCacheProvider,
      Provider<ItineraryHolder> itineraryHolderProvider, Provider<PreferencesStore> settingsStoreProvider,
      Provider<ReferenceHistoryService> referenceHistoryServiceProvider,
      Provider<NotificationScheduler> referenceStoreProvider,
      Provider<FirebaseManager> firebaseManagerProvider) {
    return new LoginManagerFactory(sessionStoreProvider, databaseProvider, loginApiProvider, itineraryObservablesProvider, itineraryCacheProvider, itineraryHolderProvider, settingsStoreProvider, referenceHistoryServiceProvider, referenceStoreProvider, firebaseManagerProvider);
  }

  public static LoginManager provideLoginManager(DatabaseManager sessionStore,
      GalsatiaDatabase database, LoginApi loginApi,
      ItineraryObservables itineraryObservables, InspirationObservables itineraryCache,
      ItineraryHolder itineraryHolder, PreferencesStore settingsStore,
      ReferenceHistoryService referenceHistoryService,
      NotificationScheduler referenceStore, FirebaseManager firebaseManager) {
    // Each call builds a new LoginManager, with arguments in exactly the order of this method's
    // parameters.
    return new LoginManager(sessionStore, database, loginApi, itineraryObservables, itineraryCache, itineraryHolder, settingsStore, referenceHistoryService, referenceStore, firebaseManager);
  }
}
