/*
 * Assigns the ViewModelFactory for SummaryViewModel to a SummaryActivity's
 * viewModelInjectionFactory field, which must stay public because SummaryActivity lives in another
 * package.
 */
package app.injection.summary;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.summary.SummaryActivity;
import galsatia.pgs.com.galsatia.features.summary.SummaryViewModel;

public final class SummaryActivityInjector {

    public static void injectViewModel(SummaryActivity summaryActivity,
        ViewModelFactory<SummaryViewModel> viewModelFactory){
        summaryActivity.viewModelInjectionFactory = viewModelFactory;
    }

}
