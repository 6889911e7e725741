// Stand-in for firebase-common-ktx, which is not served here: only the members the app calls, handing on
// to the real FirebaseApp of firebase-common.
package com.google.firebase.ktx

import android.content.Context
import com.google.firebase.FirebaseApp

object Firebase

fun Firebase.initialize(context: Context): FirebaseApp? = FirebaseApp.initializeApp(context)
