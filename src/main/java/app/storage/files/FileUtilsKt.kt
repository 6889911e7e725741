/*
 * Top-level file helpers, exposed to Java as FileUtilsKt: saving a picked image to a fixed PNG in
 * internal storage, copying, listing and deleting files, and pulling a file name out of a URL.
 * getFileName relies on stripQuery to cut the query after decoding. Most helpers report failure by
 * returning null or false, or by logging, rather than throwing; copyFile declares IOException
 * instead.
 */
@file:JvmName("FileUtilsKt")

package app.storage.files

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URLDecoder
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * Returns the absolute path of the saved PNG, or null when loading or writing fails.
 * submit().get() blocks the calling thread until Glide finishes. With both caches off, each pick
 * is decoded afresh at the requested screen pixel size.
 */
fun savePickedImage(
    context: Context,
    contentUri: Uri,
    pDisplayMetrics: DisplayMetrics
): String? {
    var imageUrl: String? = null
    var outStream: FileOutputStream? = null
    val srcBitmap: Bitmap?
    try {
        // Loads the picked image as a bitmap, sized to the screen
        srcBitmap = Glide.with(context)
            .asBitmap()
            .load(contentUri)
            .apply(
                RequestOptions().override(pDisplayMetrics.widthPixels, pDisplayMetrics.heightPixels)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .submit()
            .get()
    } catch (e: Exception) {
        // Any load failure, including an interrupted blocking get, returns null before any file is
        // touched.
        return null
    }

    if (srcBitmap == null) {
        return null
    }
    try {
        val directory = File(context.filesDir, "PICKER")
        ensureDirectory(directory)
        // Each call overwrites the same picked.png, so a second pick replaces the first, and a
        // path returned earlier then points at the new image.
        val pickedImage = File(directory, "picked.png")
        if (!pickedImage.exists()) {
            pickedImage.createNewFile()
        } else {
            pickedImage.delete()
            pickedImage.createNewFile()
        }
        outStream = FileOutputStream(pickedImage)
        // The quality value is ignored by the lossless PNG format.
        srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)
        LogUtils.logDebugForClass(OfflineMapPaths::class.java, "file saved " + pickedImage.absolutePath)
        imageUrl = pickedImage.absolutePath

    } catch (e: IOException) {
        LogUtils.logThrowable(e)
    } finally {
        try {
            outStream?.close()
        } catch (e: IOException) {
            LogUtils.logThrowable(e)
        }
    }

    // imageUrl stays null if an IOException came before it was set, so that case yields null.
    return if (TextUtils.isEmpty(imageUrl)) null else imageUrl
}

fun ensureDirectory (path : File){
    if (!path.exists()) {
        path.mkdirs();
    }
}

fun closeQuietly(stream: OutputStream?) {
    if (stream != null) {
        try {
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}

/**
 * Copies the whole source through its file channel in one transferTo call; FileOutputStream
 * creates dst or truncates an existing one.
 */
@Throws(IOException::class)
fun copyFile(src: File, dst: File) {
    val inputStream = FileInputStream(src)
    val outputStream = FileOutputStream(dst)
    val inChannel = inputStream.channel
    val outChannel = outputStream.channel
    inChannel.transferTo(0, inChannel.size(), outChannel)
    inputStream.close()
    outputStream.close()
}

/**
 * Children are deleted before the directory itself, since File.delete fails on a non-empty
 * directory; for a plain file listFiles is null and only delete runs.
 */
fun deleteRecursively(fileOrDirectory: File) {
    fileOrDirectory.listFiles()?.forEach { child ->
        deleteRecursively(child)
    }
    fileOrDirectory.delete()
}

/**
 * A missing path or a non-directory gives an empty array instead of null.
 */
fun listFiles(path: String):Array<File> {
    return File(path).listFiles() ?: arrayOf()
}

/**
 * True only when the path is non-empty, the file exists and the delete succeeds.
 */
fun deleteFile(path : String):Boolean{
    if (TextUtils.isEmpty(path)) {
        return false
    }
    val image = File(path)
    if (image.exists()) {
        if (image.delete()) {
            return true
        }
    }
    return false
}

fun stripQuery(url: String?): String? {
    if (url.isNullOrEmpty()) {
        return url
    }

    // Cuts at the first ?, so a/b.png?x=1?y=2 gives a/b.png.
    val index = url.indexOf("?")

    return if (url.contains("?")) {
        url.substring(0, index)
    } else {
        url
    }
}

fun getFileName(urls: String?): String? {
    if (urls.isNullOrEmpty()) {
        return urls
    }

    // Decoding runs before stripping, so an encoded %3F becomes ? and everything after it is cut
    // off as well.
    val decodedUrl: String = URLDecoder.decode(urls, "UTF-8")
    val strippedUrl = stripQuery(decodedUrl)
    val prefix = "/"
    // Keeps text after the last "/", so "dir/sub/f.png" gives "f.png"; with no "/" lastIndexOf
    // gives -1 and the whole string is kept.
    return strippedUrl?.substring(strippedUrl.lastIndexOf(prefix) + 1)
}
