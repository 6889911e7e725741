/*
 * Four static setters, each writing one dependency into an InspirationsActivity field: an
 * InspirationHolder, a PreferencesStore tracker, a SavedTripsViewModel factory and a
 * GalsatiaRepository. The methods do not depend on one another, so any call order works, and each
 * assignment replaces whatever the field held.
 */
package app.inspirations.di.activity;

import app.cache.itinerary.PreferencesStore;
import app.cache.itinerary.InspirationHolder;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel;

public final class InspirationsActivityInjector {

    public static void injectDataStore(InspirationsActivity inspirationsActivity, InspirationHolder inspirationHolder) {
        // Target field is mInspirationHolder.
        inspirationsActivity.mInspirationHolder = inspirationHolder;
    }

    public static void injectTracker(InspirationsActivity inspirationsActivity, PreferencesStore tracker) {
        inspirationsActivity.tracker = tracker;
    }

    public static void injectViewModelFactory(InspirationsActivity inspirationsActivity, ViewModelFactory<SavedTripsViewModel> viewModelFactory) {
        // The factory builds SavedTripsViewModel and is stored in tripsViewModelInjectionFactory.
        inspirationsActivity.tripsViewModelInjectionFactory = viewModelFactory;
    }

    public static void injectRepository(InspirationsActivity inspirationsActivity, GalsatiaRepository galsatiaRepository) {
        inspirationsActivity.galsatiaRepository = galsatiaRepository;
    }
}
