/*
 * Queued JobIntentService work that asks the server to drop this device's token for each given
 * reference code, making each call through ReferenceHistoryService.
 */
package galsatia.pgs.com.galsatia.components.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import dagger.android.AndroidInjection
import io.reactivex.Observable
import java.util.ArrayList
import javax.inject.Inject

class RemoveTokensJobIntentService : JobIntentService() {
    @Inject
    lateinit var referenceHistoryService: ReferenceHistoryService

    override fun onHandleWork(intent: Intent) {
        val refCodes = intent.getStringArrayListExtra(REF_CODES_EXTRA)
        if (refCodes != null) {
            // Each code becomes its own request and the requests are merged. The first error ends
            // the stream, and RemoveErrorConsumer then logs the whole list of codes.
            Observable.fromIterable(refCodes)
                    .flatMapSingle { refCode -> referenceHistoryService.sendRemoveInfoToServer(refCode) }
                    .subscribe(RemoveSuccessConsumer, RemoveErrorConsumer(refCodes))
        }
    }

    override fun onCreate() {
        // Injection happens before super.onCreate so referenceHistoryService is set before
        // onHandleWork runs.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    companion object {
        private val TAG = RemoveTokensJobIntentService::class.java.simpleName
        private const val REF_CODES_EXTRA = "REF_CODES_EXTRA"

        fun enqueue(context: Context, work: Intent, tokens: ArrayList<String>) {
            work.putExtra(REF_CODES_EXTRA, tokens)
            // Work for this class is always enqueued under this same fixed job id.
            enqueueWork(context, RemoveTokensJobIntentService::class.java, 66698, work)
        }
    }
}
