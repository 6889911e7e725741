/*
 * Static setter that places an InspirationHolder into an OverlayFragment's inspirationHolder
 * field, overwriting any earlier value.
 */
package app.inspirations.di.fragment;

import app.cache.itinerary.InspirationHolder;

import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment;

public final class OverlayFragmentInjector {

    public static void injectDataStore(OverlayFragment overlayFragment, InspirationHolder holder) {
        overlayFragment.inspirationHolder = holder;
    }
}
