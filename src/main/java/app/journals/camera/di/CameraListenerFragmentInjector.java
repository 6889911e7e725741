/*
 * Static setter that writes a JournalViewModel factory into a CameraListenerFragment field,
 * overwriting any earlier value.
 */
package app.journals.camera.di;

import app.journal.viewmodel.JournalViewModel;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.journals.camera.CameraListenerFragment;

public final class CameraListenerFragmentInjector {

    public static void injectViewModelFactory(CameraListenerFragment cameraListenerFragment, ViewModelFactory<JournalViewModel> viewModelFactory) {
        cameraListenerFragment.viewModelFactory = viewModelFactory;
    }
}
