package app.itinerary.sync;

import o.a0;

import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;

/**
 * Despite the class name, this factory produces an AssetRepository, built freshly from four
 * providers on every get call.
 */
public final class ItineraryViewModel_Factory implements  h.c.c<AssetRepository> {

    public final j.a.a<DatabaseManager> repositoryProviderProvider;
    public final j.a.a<GalsatiaDatabase> databaseProviderProvider;
    public final j.a.a<OfflineMapPaths> cacheProviderProvider;
    /**
     * Supplies the o.a0 value that becomes the fourth AssetRepository constructor argument.
     */
    public final j.a.a<a0> dispatcherProviderProvider;

    public ItineraryViewModel_Factory(j.a.a<DatabaseManager> repositoryProviderProvider,
        j.a.a<GalsatiaDatabase> databaseProviderProvider,
        j.a.a<OfflineMapPaths> cacheProviderProvider,
        j.a.a<a0> dispatcherProviderProvider) {
        this.repositoryProviderProvider = repositoryProviderProvider;
        this.databaseProviderProvider = databaseProviderProvider;
        this.cacheProviderProvider = cacheProviderProvider;
        this.dispatcherProviderProvider = dispatcherProviderProvider;
    }

    public static ItineraryViewModel_Factory create(j.a.a<DatabaseManager> repositoryProviderProvider,
        j.a.a<GalsatiaDatabase> databaseProviderProvider,
        j.a.a<OfflineMapPaths> cacheProviderProvider,
        j.a.a<a0> dispatcherProviderProvider){
        return new ItineraryViewModel_Factory(repositoryProviderProvider, databaseProviderProvider,
            cacheProviderProvider, dispatcherProviderProvider);
    }

    /**
     * Static path with resolved dependencies, passed in the order the AssetRepository constructor
     * takes them.
     */
    public static AssetRepository newInstance(DatabaseManager repositoryProviderProvider,
        GalsatiaDatabase databaseProviderProvider,
        OfflineMapPaths cacheProviderProvider,
        a0 dispatcherProviderProvider){
        return new AssetRepository(repositoryProviderProvider, databaseProviderProvider,
            cacheProviderProvider, dispatcherProviderProvider);
    }

    @Override
    public AssetRepository get() {
        // Resolves every provider per call, so repeated gets do not share an AssetRepository
        // instance.
        return newInstance(repositoryProviderProvider.get(), databaseProviderProvider.get(),
            cacheProviderProvider.get(), dispatcherProviderProvider.get());
    }
}
