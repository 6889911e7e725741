package app.itinerary.sync;

import app.database.DatabaseManager;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;

/**
 * Despite its name, this factory produces ClientSyncService instances built from a database
 * manager and an API request provider.
 */
public final class RequestHelper_Factory implements h.c.c<ClientSyncService> {

    public final j.a.a<DatabaseManager> repositoryProvider;
    public final j.a.a<GalsatiaApiRequest> apiProvider;

    public RequestHelper_Factory(j.a.a<DatabaseManager> repositoryProvider, j.a.a<GalsatiaApiRequest> apiProvider) {
        this.repositoryProvider = repositoryProvider;
        this.apiProvider = apiProvider;
    }

    @Override
    public ClientSyncService get() {
        // Both providers are resolved anew on each call, so each get returns its own service.
        return get(repositoryProvider.get(), apiProvider.get());
    }

    public static RequestHelper_Factory create(j.a.a<DatabaseManager> repositoryProvider,
        j.a.a<GalsatiaApiRequest> apiProvider){
        return new RequestHelper_Factory(repositoryProvider, apiProvider);
    }

    public static ClientSyncService get(DatabaseManager repositoryProvider, GalsatiaApiRequest apiProvider){
        return new ClientSyncService(repositoryProvider, apiProvider);
    }
}
