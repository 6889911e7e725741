/*
 * Hands a DailyRepository to a DailyActivity by writing it straight into the activity's
 * dailyObservables field, with no checks.
 */
package app.daily.adapter;

import app.itinerary.sync.DailyRepository;

import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;

public final class DailyActivityInjector {
    public static void injectDailyObservables(DailyActivity dailyActivity, DailyRepository dailyObservables) {
        dailyActivity.dailyObservables = dailyObservables;
    }
}
