/*
 * Synchronises journals for one itinerary, chosen by numeric id or by reference string from the
 * intent, and blocks the worker thread until the Rx sync ends. Success and failure both post a
 * SyncEvent on the default EventBus, so listeners learn the attempt is over. Failures are also
 * logged and shown as a toast. When the intent asks for it, the service runs in the foreground
 * with a data-refresh notification, which onDestroy removes.
 */
package galsatia.pgs.com.galsatia.features.journals.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.galsatia.apps.redmountain.R
import dagger.android.AndroidInjection
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import app.network.connectivity.NetworkMonitor
import app.notification.di.NotificationHelper
import app.rx2.ErrorLoggingCompletableObserver
import app.itinerary.sync.JournalObservables
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.concurrent.CountDownLatch
import javax.inject.Inject

class SyncJournalService : IntentService("SyncJournalService") {
    /**
     * Set from each intent and read in onDestroy. Once true, it stays the default for later
     * intents that omit FOREGROUND_KEY.
     */
    private var isForeground = false
    private val eventBus = EventBus.getDefault()

    @Inject
    lateinit var journalObservables: JournalObservables

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var systemNotificationHelper: NotificationHelper

    init {
        // With redelivery off, an intent that is pending when the process is killed is not resent.
        setIntentRedelivery(false)
    }

    private fun showSyncError(e: Throwable) {
        LogUtils.logThrowable(e)

        // An error with no message gets no toast but still ends with a SyncEvent.
        if (e.message != null) {
            val message = when {
                // This is matched by exact message text, so a disk-full error worded any other way
                // falls through to the network or general message.
                e.message == "write failed: ENOSPC (No space left on device)" -> getString(R.string.error_out_of_memory_message)
                NetworkMonitor.isNetworkError(e) -> getString(R.string.error_network)
                else -> {
                    getString(R.string.error_general_loading)
                }
            }

            // onError runs on an io thread, so the toast is posted to the main looper.
            Handler(Looper.getMainLooper()).post { Toast.makeText(this@SyncJournalService, message, Toast.LENGTH_SHORT).show() }
        }

        postSyncEvent()
    }

    private fun postSyncEvent() {
        eventBus.post(SyncEvent())
    }

    private fun startForegroundNotification() {
        // The same id, 99200, is cancelled in onDestroy.
        startForeground(99200, systemNotificationHelper.buildDataRefreshNotification())
    }

    override fun onCreate() {
        // Injection runs before super.onCreate, so the injected fields are set before any intent
        // is handled.
        AndroidInjection.inject(this)

        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (isForeground) {
            stopForeground(true)
            notificationManager.cancel(99200)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val currentTime = System.currentTimeMillis()
        LogUtils.logInfoForClass(SyncJournalService::class.java, "ON HANDLE INTENT " + currentTime)

        if (intent == null) return

        // For example, a first intent with FOREGROUND_KEY=true and a second intent without the key
        // both run in the foreground.
        isForeground = intent.getBooleanExtra("FOREGROUND_KEY", isForeground)
        if (isForeground) {
            startForegroundNotification()
        }

        val itineraryId = intent.getLongExtra("ITINERARY_ID", -1L)
        val refNumber = intent.getStringExtra("ITINERARY_REF")
        var sync: Completable? = null

        // The id wins when both values are present. With neither, only an exception is logged,
        // sync stays null and the method returns without waiting.
        if (itineraryId != -1L) {
            LogUtils.logInfoForClass(SyncJournalService::class.java, "Started sync for $itineraryId")
            sync = journalObservables.synchroniseJournalsById(itineraryId)

        } else if(!refNumber.isNullOrEmpty()) {
            LogUtils.logInfoForClass(SyncJournalService::class.java, "Started sync for $refNumber")
            sync = journalObservables.synchroniseByRefNumber(refNumber)

        } else {
            LogUtils.logThrowable(Exception("No correct itineraryID or refNumber"))
        }

        // The sync is subscribed on the io scheduler and awaited, so onHandleIntent returns
        // only after it finishes and the foreground notification is kept until then.
        val latch = CountDownLatch(1)
        sync?.subscribeOn(Schedulers.io())?.subscribe(object : ErrorLoggingCompletableObserver() {
            override fun onComplete() {
                try {
                    LogUtils.logInfoForClass(javaClass, "Completed sync for ${if (itineraryId != -1L) itineraryId else refNumber}")
                    postSyncEvent()
                } finally {
                    latch.countDown()
                }
            }

            override fun onError(e: Throwable) {
                try {
                    super.onError(e)
                    showSyncError(e)
                } finally {
                    latch.countDown()
                }
            }

            // The Disposable is not kept. The latch, not disposal, ends the wait.
            override fun onSubscribe(d: Disposable) {
            }
        })
        if (sync != null) {
            // Both callbacks count down in finally, so an exception while logging or posting still
            // releases this wait.
            latch.await()
        }
    }

    // Posted on the event bus once a sync attempt has finished, successfully or not.
    class SyncEvent
}
