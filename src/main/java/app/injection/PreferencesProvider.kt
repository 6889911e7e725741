/*
 * Dagger module with seven SharedPreferences providers. Six open named private files (APP, device,
 * DownloadTaskManager, ItineraryHolder, POI_ICONS, SettingsPrefManager), and one returns the
 * framework's default preferences.
 */
package app.injection

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import dagger.Module
import dagger.Provides

@Module
class PreferencesProvider {

    @Provides
    fun getAppPreferences(context: Context): SharedPreferences {
        // Android caches preferences per file name, so every consumer asking for "APP" shares one
        // in-process instance and sees its writes.
        return context.getSharedPreferences("APP", Context.MODE_PRIVATE)
    }

    @Provides
    fun getDefaultPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @Provides
    fun getDevicePreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("device", Context.MODE_PRIVATE)
    }

    @Provides
    fun getDownloadPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("DownloadTaskManager", Context.MODE_PRIVATE)
    }

    @Provides
    fun getItineraryPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("ItineraryHolder", Context.MODE_PRIVATE)
    }

    @Provides
    fun getPoiIconPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("POI_ICONS", Context.MODE_PRIVATE)
    }

    @Provides
    fun getSettingsPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("SettingsPrefManager", Context.MODE_PRIVATE)
    }
}
