package app.inspirations.di.fragment;

import app.cache.itinerary.InspirationHolder;

/**
 * Assigns the shared InspirationHolder into an InspirationsFragment.
 */
public final class InspirationsFragmentInjector {

    public static void injectDataStore(InspirationsFragment inspirationsFragment, InspirationHolder inspirationHolder) {
        inspirationsFragment.dataStore = inspirationHolder;
    }
}
