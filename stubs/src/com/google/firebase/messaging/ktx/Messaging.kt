// Stand-in for firebase-messaging-ktx, which is not served here. The FCM servers that give each app
// instance its registration token can't be reached here (and the app has no Firebase project
// settings), so this process gets a random token of its own, which the stand-in trip-guide server
// takes like any other.
package com.google.firebase.messaging.ktx

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import java.util.UUID

/** The members of FirebaseMessaging that the app calls. */
object StandInMessaging {
    /**
     * Fixed for the whole process, whereas a real FCM token can be rotated.
     */
    private val instanceToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(instanceToken)
}

val Firebase.messaging: StandInMessaging
    get() = StandInMessaging
