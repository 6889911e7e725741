/*
 * Measures how many lines a string takes in a TextView. The layout is precomputed on a background
 * coroutine, then set on the view on the main thread, and the view's lineCount is passed to the
 * callback.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.adapter

import android.widget.TextView
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Weak keys let views be collected; keeping one job per view lets a new request cancel the pending
 * one.
 */
private val lineCountJobs = WeakHashMap<TextView, Job>()

// Precomputes the text off the main thread, then applies it and reports the resulting line count
fun TextView.getTextLineCount(text: String, lineCount: (Int) -> Unit) {
    val params = TextViewCompat.getTextMetricsParams(this)
    val ref = WeakReference(this)

    lineCountJobs[this]?.cancel()
    lineCountJobs[this] = GlobalScope.launch(Dispatchers.Default) {
        val tmpText = PrecomputedTextCompat.create(text, params)
        withContext(Dispatchers.Main) {
            // Skips the callback if the view was collected meanwhile.
            ref.get()?.let { textView ->
                TextViewCompat.setTextMetricsParams(textView, tmpText.params)
                TextViewCompat.setPrecomputedText(textView, tmpText)
                lineCount(textView.lineCount)
            }
        }
    }
}
