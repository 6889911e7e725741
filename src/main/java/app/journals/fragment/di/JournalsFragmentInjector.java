/*
 * Three static setters fill a JournalsFragment's itineraryHolder, sessionStore and tracker fields
 * from an ItineraryHolder, a JournalObservables and a PreferencesStore. Each one only assigns, so
 * they can run in any order.
 */
package app.journals.fragment.di;

import app.cache.itinerary.PreferencesStore;
import app.itinerary.sync.JournalObservables;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment;

public final class JournalsFragmentInjector {

    /**
     * Replaces any earlier holder; null is stored as given.
     */
    public static void injectItineraryHolder(JournalsFragment journalsFragment, ItineraryHolder itineraryHolder) {
        journalsFragment.itineraryHolder = itineraryHolder;
    }

    /**
     * Sets the fragment's sessionStore field; the setter keeps its old name.
     */
    public static void injectPreferencesStore(JournalsFragment journalsFragment, JournalObservables manager) {
        journalsFragment.sessionStore = manager;
    }

    /**
     * The PreferencesStore goes into the field named tracker.
     */
    public static void injectTracker(JournalsFragment journalsFragment, PreferencesStore tracker) {
        journalsFragment.tracker = tracker;
    }
}
