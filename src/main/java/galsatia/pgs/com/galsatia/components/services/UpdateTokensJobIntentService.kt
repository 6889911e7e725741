/*
 * Registers this device's Firebase messaging token for the reference number of one itinerary, as
 * queued JobIntentService work. enqueue stores the itinerary id in the intent. onHandleWork
 * fetches the token and the itinerary, then subscribes to the registration call, with
 * UpdateErrorConsumer logging any failure.
 */
package galsatia.pgs.com.galsatia.components.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.database.DatabaseManager
import dagger.android.AndroidInjection
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager
import galsatia.pgs.com.galsatia.model.Itinerary

class UpdateTokensJobIntentService : JobIntentService() {
    @Inject
    lateinit var db: DatabaseManager

    @Inject
    lateinit var firebaseManager: FirebaseManager

    override fun onHandleWork(intent: Intent) {
        val itineraryId = intent.getLongExtra(ITINERARY_ID_EXTRA, -1)
        // The extra defaults to -1, so a missing id, or any id of 0 or below, does nothing.
        if (itineraryId > 0) {
            var token: String? = null
            var itinerary: Itinerary? = null
            try {
                // Tasks.await blocks this background work thread until the token task finishes,
                // and throws if the task fails.
                token = Tasks.await(Firebase.messaging.token)
                itinerary = db.itineraryDao.queryForId(itineraryId)
            } catch (e: Exception) {
                // Without a token or itinerary there is nothing to register
            }

            // Registration is attempted only when both lookups succeeded; any exception above
            // leaves at least one of them null.
            if(token != null && itinerary != null){
                firebaseManager.registerTokenForReference(token, itinerary.refNumber)
                        .subscribe(UpdateSuccessConsumer, UpdateErrorConsumer(itineraryId))
            }
        }
    }

    override fun onCreate() {
        // Injection comes before super.onCreate so db and firebaseManager are set before any work
        // is handled.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    companion object {
        private val TAG = UpdateTokensJobIntentService::class.java.simpleName
        private const val ITINERARY_ID_EXTRA = "ITINERARY_ID_EXTRA"

        fun enqueue(context: Context, work: Intent, itineraryId: Long) {
            work.putExtra(ITINERARY_ID_EXTRA, itineraryId)
            // Work for this class is always enqueued under this same fixed job id.
            enqueueWork(context, UpdateTokensJobIntentService::class.java, 66633, work)
        }
    }
}
