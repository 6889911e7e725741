/*
 * Persists the last logged reference code and an inspiration flag in SharedPreferences. Writes use
 * commit, so they block the caller and return whether they succeeded, and clear removes every key
 * in this preferences file.
 */
package app.cache.itinerary

import android.annotation.SuppressLint
import android.content.SharedPreferences

class PreferencesStore(private val preferences: SharedPreferences) {

    fun getLastLoggedRefCode(): String? {

        return preferences.getString("LAST_LOGG", null)
    }

    @SuppressLint("ApplySharedPref")
    fun saveLastLogged(lastLoggedRefCode: String, isInspiration: Boolean): Boolean {

        return preferences.edit()
            .putString("LAST_LOGG", lastLoggedRefCode)
            .putBoolean("INSPIR", isInspiration)
            .commit()
    }

    fun clear(): Boolean {

        return preferences.edit().clear().commit()
    }
}
