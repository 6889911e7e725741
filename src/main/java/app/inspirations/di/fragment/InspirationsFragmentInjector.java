/*
 * One static method writes its second argument into the fragment's inspirationHolder field,
 * replacing any earlier holder, null included.
 */
package app.inspirations.di.fragment;

import app.cache.itinerary.InspirationHolder;

/**
 * Assigns the shared InspirationHolder into an OverlayInnerFragment.
 */
public final class InspirationsFragmentInjector {

    public static void injectDataStore(OverlayInnerFragment inspirationsFragment, InspirationHolder inspirationHolder) {
        inspirationsFragment.inspirationHolder = inspirationHolder;
    }
}
