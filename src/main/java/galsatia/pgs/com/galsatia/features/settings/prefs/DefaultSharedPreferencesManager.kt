/*
 * Stores per-itinerary message state and onboarding progress in SharedPreferences. Sync timestamps
 * and draft input are keyed by a prefix plus the itinerary id, and are exposed as deferred Single
 * and Completable values through readPreference and editPreferences. Onboarding progress is one
 * int whose bits are set by separate calls. From 0, advanceOnboardingStep sets bit 1,
 * advanceOnboarding then sets bit 2, advanceOnboardingStep then sets bit 4, and completeOnboarding
 * sets bit 8. After that, advanceOnboardingStep does nothing. The onboarding methods read and
 * write synchronously.
 */
package galsatia.pgs.com.galsatia.features.settings.prefs

import android.content.SharedPreferences
import app.optional.Optional
import app.optional.RxOptionals
import io.reactivex.Completable
import io.reactivex.Single

class DefaultSharedPreferencesManager(private val sharedPreferences: SharedPreferences) {

    companion object {
        private const val MESSAGES_SYNC_TIMESTAMP_KEY = "MESSAGES_SYNC_TIMESTAMP_KEY_"

        private const val MESSAGE_INPUT_KEY = "MESSAGE_INPUT_KEY_"

        /**
         * The bit values below are OR-ed into the single int stored under this key; each one is a
         * distinct power of two.
         */
        private const val ONBOARDING_BITS_VALUE_KEY = "ONBOARDING_BITS_VALUE"

        private const val DOC_VIEWED_BIT_VALUE = 1

        private const val LOCATION_RATIONALE_VIEWED_BIT_VALUE = 2

        private const val ALLOW_LOCATION_BIT_VALUE = 4

        private const val COMPLETE_BIT_VALUE = 8

        private const val ASKED_FOR_BACKGROUND_LOCATION_PERMISSION = "ASKED_FOR_BACKGROUND_LOCATION_PERMISSION"
    }

    fun getMessagesSyncTimestamp(itineraryId: Long) = readPreference {
        // The Single yields -1, wrapped in Optional, when no timestamp has been saved for this
        // itinerary.
        it.getLong(MESSAGES_SYNC_TIMESTAMP_KEY + itineraryId, -1)
    }

    fun saveMessagesSyncTimestamp(itineraryId: Long, timestmp: Long) = editPreferences {
        it.putLong(MESSAGES_SYNC_TIMESTAMP_KEY + itineraryId, timestmp)
    }

    fun getMessageInput(itineraryId: Long) = readPreference {
        it.getString(MESSAGE_INPUT_KEY + itineraryId, "")
    }

    fun saveMessageInput(itineraryId: Long, message: String) = editPreferences {
        it.putString(MESSAGE_INPUT_KEY + itineraryId, message).apply()
    }

    fun advanceOnboardingStep() {
        val currentValue = sharedPreferences.getInt(ONBOARDING_BITS_VALUE_KEY, 0)
        if (currentValue and COMPLETE_BIT_VALUE == COMPLETE_BIT_VALUE) {
            // The user has completed all the steps
            return
        }

        val isDocumentAdded = currentValue and DOC_VIEWED_BIT_VALUE == DOC_VIEWED_BIT_VALUE
        val isRationaleShown = currentValue and LOCATION_RATIONALE_VIEWED_BIT_VALUE == LOCATION_RATIONALE_VIEWED_BIT_VALUE
        val isLocationAllowed = currentValue and ALLOW_LOCATION_BIT_VALUE == ALLOW_LOCATION_BIT_VALUE
        // The location bit takes priority over the document bit. Value 3 becomes 7 and value 0
        // becomes 1. Value 1 stays unchanged until advanceOnboarding sets bit 2.
        when {
            isRationaleShown && !isLocationAllowed ->
                sharedPreferences.edit()
                        .putInt(ONBOARDING_BITS_VALUE_KEY, currentValue or ALLOW_LOCATION_BIT_VALUE)
                        .apply()
            !isDocumentAdded ->
                sharedPreferences.edit()
                        .putInt(ONBOARDING_BITS_VALUE_KEY, currentValue or DOC_VIEWED_BIT_VALUE)
                        .apply()
        }
    }

    fun isOnboardingReminderDue(): Boolean {
        val currentValue = sharedPreferences.getInt(ONBOARDING_BITS_VALUE_KEY, 0)
        // Due only while onboarding is incomplete and bit 4 is set; for example 7 gives true,
        // while 15 and 3 give false.
        return currentValue and COMPLETE_BIT_VALUE == 0 &&
                currentValue and ALLOW_LOCATION_BIT_VALUE == ALLOW_LOCATION_BIT_VALUE
    }

    fun clearOnboardingReminder() {
        val currentValue = sharedPreferences.getInt(ONBOARDING_BITS_VALUE_KEY, 0)
        sharedPreferences.edit()
                .putInt(ONBOARDING_BITS_VALUE_KEY, currentValue and ALLOW_LOCATION_BIT_VALUE.inv())
                .apply()
    }

    fun completeOnboarding() {
        val currentValue = sharedPreferences.getInt(ONBOARDING_BITS_VALUE_KEY, 0)
        sharedPreferences.edit()
                .putInt(ONBOARDING_BITS_VALUE_KEY, currentValue or COMPLETE_BIT_VALUE)
                .apply()
    }

    fun isOnboardingIncomplete(): Boolean {
        val currentValue = sharedPreferences.getInt(ONBOARDING_BITS_VALUE_KEY, 0)
        return currentValue and COMPLETE_BIT_VALUE == 0
    }

    fun advanceOnboarding() {
        val currentValue = sharedPreferences.getInt(ONBOARDING_BITS_VALUE_KEY, 0)
        val isDocumentAdded = currentValue and DOC_VIEWED_BIT_VALUE == DOC_VIEWED_BIT_VALUE
        val isRationaleShown = currentValue and LOCATION_RATIONALE_VIEWED_BIT_VALUE == LOCATION_RATIONALE_VIEWED_BIT_VALUE
        // The rationale step follows the document step
        if (isDocumentAdded && !isRationaleShown) {
            // Value 1 becomes 3; values 0 and 3 are left unchanged.
            sharedPreferences.edit()
                    .putInt(ONBOARDING_BITS_VALUE_KEY, currentValue or LOCATION_RATIONALE_VIEWED_BIT_VALUE)
                    .apply()
        }
    }

    /** Indicate that we asked for the permission to access device location in background. */
    fun markBackgroundLocationAsked() {
        sharedPreferences.edit().putBoolean(ASKED_FOR_BACKGROUND_LOCATION_PERMISSION, true).apply()
    }

    /** Returns whether we asked for the permission to access device location in background. */
    fun hasAskedForBackgroundLocation(): Boolean {
        return sharedPreferences.getBoolean(ASKED_FOR_BACKGROUND_LOCATION_PERMISSION, false)
    }

    /**
     * fromCallable defers the read until subscription, so each subscribe reads the value stored at
     * that moment.
     */
    private fun <T : Any> readPreference(readPreference: (SharedPreferences) -> T?): Single<Optional<T>> =
            Single.fromCallable { RxOptionals.wrap(readPreference(sharedPreferences)) as Optional<T> }

    private fun editPreferences(editPreferences: (SharedPreferences.Editor) -> Unit): Completable =
            Completable.fromCallable {
                val editor = sharedPreferences.edit()
                editPreferences(editor)
                // The lambda only stages changes on the editor; apply() commits them to memory at
                // once and writes them to disk asynchronously.
                editor.apply()
            }
}
