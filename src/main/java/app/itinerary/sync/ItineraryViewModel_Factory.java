/*
 * Produces AssetRepository objects through Dagger's Factory interface from a DatabaseManager, a
 * GalsatiaDatabase, an OfflineMapPaths and an OkHttpClient. The constructor and create only store
 * the four providers. get() resolves them left to right and passes the results to newInstance,
 * which calls the AssetRepository constructor, so every get() returns a new repository. The
 * OkHttpClient is handed over as is, so all of its configuration comes from the provider that
 * supplies it.
 */
package app.itinerary.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import app.database.DatabaseManager;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;

public final class ItineraryViewModel_Factory implements  Factory<AssetRepository> {

    /**
     * Each field keeps the provider for the matching AssetRepository constructor argument, first
     * through third, in the order newInstance uses.
     */
    public final Provider<DatabaseManager> repositoryProviderProvider;
    public final Provider<GalsatiaDatabase> databaseProviderProvider;
    public final Provider<OfflineMapPaths> cacheProviderProvider;
    /**
     * Supplies the o.OkHttpClient value that becomes the fourth AssetRepository constructor argument.
     */
    public final Provider<OkHttpClient> dispatcherProviderProvider;

    public ItineraryViewModel_Factory(Provider<DatabaseManager> repositoryProviderProvider,
        Provider<GalsatiaDatabase> databaseProviderProvider,
        Provider<OfflineMapPaths> cacheProviderProvider,
        Provider<OkHttpClient> dispatcherProviderProvider) {
        this.repositoryProviderProvider = repositoryProviderProvider;
        this.databaseProviderProvider = databaseProviderProvider;
        this.cacheProviderProvider = cacheProviderProvider;
        this.dispatcherProviderProvider = dispatcherProviderProvider;
    }

    public static ItineraryViewModel_Factory create(Provider<DatabaseManager> repositoryProviderProvider,
        Provider<GalsatiaDatabase> databaseProviderProvider,
        Provider<OfflineMapPaths> cacheProviderProvider,
        Provider<OkHttpClient> dispatcherProviderProvider){
        return new ItineraryViewModel_Factory(repositoryProviderProvider, databaseProviderProvider,
            cacheProviderProvider, dispatcherProviderProvider);
    }

    public static AssetRepository newInstance(DatabaseManager repositoryProviderProvider,
        GalsatiaDatabase databaseProviderProvider,
        OfflineMapPaths cacheProviderProvider,
        OkHttpClient dispatcherProviderProvider){
        return new AssetRepository(repositoryProviderProvider, databaseProviderProvider,
            cacheProviderProvider, dispatcherProviderProvider);
    }

    @Override
    public AssetRepository get() {
        // Nothing is cached here. If a provider throws, the later providers are not called and no
        // repository is built.
        return newInstance(repositoryProviderProvider.get(), databaseProviderProvider.get(),
            cacheProviderProvider.get(), dispatcherProviderProvider.get());
    }
}
