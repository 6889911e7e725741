/*
 * Supplies ClientSyncService objects through Dagger's Factory interface. get() takes a
 * DatabaseManager and a GalsatiaApiRequest from the stored providers and passes them to the static
 * get, which constructs a new ClientSyncService on every call.
 */
package app.itinerary.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;

public final class RequestHelper_Factory implements Factory<ClientSyncService> {

    public final Provider<DatabaseManager> repositoryProvider;
    public final Provider<GalsatiaApiRequest> apiProvider;

    public RequestHelper_Factory(Provider<DatabaseManager> repositoryProvider, Provider<GalsatiaApiRequest> apiProvider) {
        this.repositoryProvider = repositoryProvider;
        this.apiProvider = apiProvider;
    }

    @Override
    public ClientSyncService get() {
        return get(repositoryProvider.get(), apiProvider.get());
    }

    public static RequestHelper_Factory create(Provider<DatabaseManager> repositoryProvider,
        Provider<GalsatiaApiRequest> apiProvider){
        return new RequestHelper_Factory(repositoryProvider, apiProvider);
    }

    /**
     * Lets callers that hold both values build the service directly. The DatabaseManager must come
     * first and the GalsatiaApiRequest second, as the ClientSyncService constructor expects.
     */
    public static ClientSyncService get(DatabaseManager repositoryProvider, GalsatiaApiRequest apiProvider){
        return new ClientSyncService(repositoryProvider, apiProvider);
    }
}
