/*
 * Creates WeatherViewModel objects through Dagger's Factory interface from four providers: a
 * SchedulerProvider, a DatabaseManager, an ItineraryHolder and a WeatherRepository. get() resolves
 * them left to right and hands them to newInstance, which calls the constructor, so each get()
 * returns a new view model.
 */
package app.injection.weather;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.itinerary.sync.WeatherRepository;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;

public final class WeatherViewModel_Factory implements Factory<WeatherViewModel> {

    public final Provider<SchedulerProvider> sessionProvider;
    /**
     * holderProvider supplies the DatabaseManager, which is the second constructor argument. The
     * ItineraryHolder, the third argument, comes from itineraryHolderProvider.
     */
    public final Provider<DatabaseManager> holderProvider;
    public final Provider<ItineraryHolder> itineraryHolderProvider;
    public final Provider<WeatherRepository> weatherRepositoryProvider;

    public WeatherViewModel_Factory(Provider<SchedulerProvider> sessionProvider,
        Provider<DatabaseManager> holderProvider,
        Provider<ItineraryHolder> itineraryHolderProvider,
        Provider<WeatherRepository> weatherRepositoryProvider) {
        this.sessionProvider = sessionProvider;
        this.holderProvider = holderProvider;
        this.itineraryHolderProvider = itineraryHolderProvider;
        this.weatherRepositoryProvider = weatherRepositoryProvider;
    }

    @Override
    public WeatherViewModel get() {
        return newInstance(
            sessionProvider.get(), holderProvider.get(),
            itineraryHolderProvider.get(), weatherRepositoryProvider.get());
    }

    public static WeatherViewModel_Factory create(Provider<SchedulerProvider> sessionProvider,
        Provider<DatabaseManager> holderProvider,
        Provider<ItineraryHolder> itineraryHolderProvider,
        Provider<WeatherRepository> weatherRepositoryProvider){
        return new WeatherViewModel_Factory(sessionProvider, holderProvider,
            itineraryHolderProvider, weatherRepositoryProvider);
    }

    /**
     * Used by get() and by any caller that holds the four values directly. The arguments must
     * follow the order of the WeatherViewModel constructor, and because their types differ, the
     * compiler checks that order.
     */
    public static WeatherViewModel newInstance(SchedulerProvider sessionProvider,
        DatabaseManager holderProvider,
        ItineraryHolder itineraryHolderProvider,
        WeatherRepository weatherRepositoryProvider){
        return new WeatherViewModel(sessionProvider, holderProvider,
            itineraryHolderProvider, weatherRepositoryProvider);
    }
}
