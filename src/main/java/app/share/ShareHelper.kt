/*
 * Builds Android share-sheet intents for text, an image or PDF files, turning app-internal file
 * URIs into content URIs through a FileProvider before other apps receive them. The image,
 * single-file and text paths use a ShareCompat builder that adds the optional text only when it is
 * non-empty. The multi-file path builds a raw SEND_MULTIPLE intent instead. Callers can reach it
 * through the shared companion instance.
 */
package app.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.content.FileProvider
import app.util.phone.PhoneRegex
import androidx.core.app.ShareCompat
import java.io.File

class ShareHelper {
    fun toShareableUri(context: Context, fileToShareUri: Uri): Uri {
        val fileToShareUrl = fileToShareUri.path
        val shareableFile = File(fileToShareUrl!!)
        return getFileUri(context, shareableFile)
    }

    /**
     * The authority must match a FileProvider declared in the manifest, and the file must sit
     * under one of its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    fun getFileUri(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, "com.galsatia.apps.redmountain.files", file)
    }

    /**
     * Null and empty text are both skipped, so no EXTRA_TEXT is added for them.
     */
    private fun createIntentBuilder(activity: Activity, extraText: CharSequence?): ShareCompat.IntentBuilder {
        val intentBuilder: ShareCompat.IntentBuilder = ShareCompat.IntentBuilder.from(activity)
        if (!TextUtils.isEmpty(extraText)) {
            intentBuilder.setText(extraText)
        }
        return intentBuilder
    }

    fun shareImage(activity: Activity, extraText: CharSequence?, internalUri: Uri) {
        val intentBuilder: ShareCompat.IntentBuilder = createIntentBuilder(activity, extraText)
        intentBuilder.setType("image/*")
        intentBuilder.setStream(toShareableUri(activity, internalUri))
        intentBuilder.startChooser()
    }

    /**
     * Two or more URIs go out as one multi-stream share; otherwise only the first element is
     * shared.
     */
    fun shareFiles(activity: Activity, extraText: CharSequence?, internalUris: ArrayList<Uri>) {
        if (internalUris.size > 1) {
            shareMultiple(activity, extraText, internalUris)
        } else {
            shareSingle(activity, extraText, internalUris[0])
        }
    }

    fun shareMultiple(
        activity: Activity,
        extraText: CharSequence?,
        fileToShareUris: ArrayList<Uri>
    ) {
        // EXTRA_TEXT is put even when it is null, unlike the builder-based paths, and every stream
        // is labelled as a PDF.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND_MULTIPLE
        intent.type = "application/pdf"
        intent.putExtra(Intent.EXTRA_TEXT, extraText)

        val fileToUrisUri = ArrayList<Uri>()
        for (internalUri in fileToShareUris) {
            val uriString = internalUri.toString()
            // URIs matching the pattern are shared as they are, the others through the FileProvider
            if (uriString.matches(PhoneRegex.pattern.toRegex())) {
                fileToUrisUri.add(internalUri)
            } else {
                val toShareableUri = toShareableUri(activity, internalUri)
                fileToUrisUri.add(toShareableUri)
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileToUrisUri)
        // A null title lets the system show its default chooser heading.
        activity.startActivity(Intent.createChooser(intent, null))
    }

    fun shareSingle(activity: Activity, extraText: CharSequence?, uri: Uri) {
        val intentBuilder: ShareCompat.IntentBuilder = createIntentBuilder(activity, extraText)
        intentBuilder.setType("application/pdf")

        val uriString = uri.toString()
        val uriToShare: Uri

        // Uses the same pass-through rule as the multi-file path, so single and multiple shares
        // treat each URI alike.
        if (uriString.matches(PhoneRegex.pattern.toRegex())) {
            uriToShare = uri
        }
        else {
            uriToShare = toShareableUri(activity, uri)
        }

        intentBuilder.setStream(uriToShare)
        intentBuilder.startChooser()
    }

    fun shareText(activity: Activity, extraText: CharSequence?) {
        val intentBuilder = createIntentBuilder(activity, extraText)
        intentBuilder.setType("text/plain")
        intentBuilder.startChooser()
    }

    companion object {
        /**
         * JvmField exposes the shared instance to Java callers as a plain static field.
         */
        @JvmField
        val instance = ShareHelper()
    }
}
