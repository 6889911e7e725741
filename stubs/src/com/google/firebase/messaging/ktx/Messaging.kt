// Stand-in for firebase-messaging-ktx, which is not served here. The FCM servers that hand out device
// tokens can't be reached here either (and the app has no Firebase project settings), so the token is
// a fixed stand-in one, which the stand-in trip-guide server takes like any other.
package com.google.firebase.messaging.ktx

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase

/** The members of FirebaseMessaging that the app calls. */
object StandInMessaging {
    val token: Task<String>
        get() = Tasks.forResult("stand-in-fcm-token")
}

val Firebase.messaging: StandInMessaging
    get() = StandInMessaging
