/*
 * Sets each dependency of an ItineraryHelper by writing it straight into one field, with one
 * static method per field. No method checks its argument, so a null passed in is stored as is, and
 * calling a method again replaces the earlier value. The methods share no state and can run in any
 * order; ItineraryHelper sees only the final field values. This class sits in a different package
 * from ItineraryHelper, so every field written here must stay public.
 */
package app.injection.itinerary;

import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import app.inject.prefs.DownloadTaskManager;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.helpers.ItineraryHelper;

public final class ItineraryHelper_MembersInjector {

    public static void injectApiRequest(ItineraryHelper itineraryHelper , GalsatiaApiRequest galsatiaApiRequest){
        itineraryHelper.galsatiaApiRequest = galsatiaApiRequest;
    }

    /**
     * Three other methods also take a SharedPreferences, and each one writes its own field
     * (tokenPreferences, itineraryPreferences, tempPreferences). The compiler cannot tell the four
     * instances apart, so passing one to the wrong method swaps them without any error.
     */
    public static void injectPreferences(ItineraryHelper itineraryHelper , SharedPreferences appPreferences){
        itineraryHelper.appPreferences = appPreferences;
    }

    public static void injectRegistrationApi(ItineraryHelper itineraryHelper ,
        DeviceRegistrationApi registrationApi){
        itineraryHelper.deviceRegistrationApi = registrationApi;
    }

    public static void injectSessionPreferences(ItineraryHelper itineraryHelper,
        SharedPreferences tokenPreferences){
        itineraryHelper.tokenPreferences = tokenPreferences;
    }

    /**
     * Stores the DownloadTaskManager in the itineraryImporter field.
     */
    public static void injectPrefsHelper(ItineraryHelper itineraryHelper, DownloadTaskManager itineraryImporter){
        itineraryHelper.itineraryImporter = itineraryImporter;
    }

    public static void injectFirebaseManager(ItineraryHelper itineraryHelper , FirebaseManager firebaseManager){
        itineraryHelper.firebaseManager = firebaseManager;
    }

    public static void injectGson(ItineraryHelper itineraryHelper , Gson gson){
        itineraryHelper.gson = gson;
    }

    public static void injectHolder(ItineraryHelper itineraryHelper , ItineraryHolder holder){
        itineraryHelper.itineraryHolder = holder;
    }

    public static void injectCachePreferences(ItineraryHelper itineraryHelper,
        SharedPreferences cachePreferences){
        itineraryHelper.itineraryPreferences = cachePreferences;
    }

    /**
     * Stores the LocalBroadcastManager instance in the localBroadcastManager field.
     */
    public static void injectTaskRunner(ItineraryHelper itineraryHelper, LocalBroadcastManager localBroadcastManager){
        itineraryHelper.localBroadcastManager = localBroadcastManager;
    }

    public static void injectSyncPreferences(ItineraryHelper itineraryHelper,
        SharedPreferences preferences){
        itineraryHelper.tempPreferences = preferences;
    }
}
