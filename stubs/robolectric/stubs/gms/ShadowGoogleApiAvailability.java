package stubs.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services under Robolectric: a device with Play services
 * answers the availability check with success, as here; Robolectric's device has none and
 * answered SERVICE_INVALID, so the home screen never registered the push token. Set for every
 * run in robolectric.properties.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context; the real check inspects the installed Play services package.
        return ConnectionResult.SUCCESS;
    }
}
