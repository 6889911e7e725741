/*
 * Fits a search-result snippet into a TextView. It finds the first word containing the criteria
 * and grows a window of words around it, measuring each candidate asynchronously. When a candidate
 * would exceed the allowed line count, it shows the last one that fit, with every match colored
 * and bolded. Callers set the view and criteria before calling formatSearchResult, and the view
 * stays invisible while candidates are measured on it. Ellipses mark cut-off ends and are dropped
 * once the window reaches the start or end of the words.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.galsatia.apps.redmountain.R
import java.lang.ref.WeakReference

class SearchResultFormatter {
    /**
     * Compared against the measured line count, not a word count: a candidate is kept while it
     * spans at most this many lines.
     */
    private var maxWords = 2
    private lateinit var textViewRef: WeakReference<TextView>
    /**
     * Cleared once the window reaches the first word, so highlightCriteria strips the leading
     * ellipsis.
     */
    private var showLeadingEllipsis = true
    private var showTrailingEllipsis = true
    private lateinit var criteria: String
    /**
     * Last candidate that was measured and fit; shown when the next candidate overflows.
     */
    private var lastText = ""

    fun setTextView(tv: TextView): SearchResultFormatter {
        textViewRef = WeakReference(tv)
        return this
    }

    fun setCriteria(crit: String): SearchResultFormatter {
        criteria = crit
        return this
    }

    fun setMaxWords(count: Int): SearchResultFormatter {
        maxWords = count
        return this
    }

    private fun highlightCriteria(view: TextView, text: String, criteria: String): SpannableString {
        val ellipsis = view.context.getString(R.string.ellipsis)
        var t = text

        if (!showLeadingEllipsis) {
            t = t.substringAfter(ellipsis)
        }

        // Trailing is only cleared after leading, so by here the first remaining ellipsis is the
        // trailing one.
        if (!showTrailingEllipsis) {
            t = t.substringBefore(ellipsis)
        }
        t = t.trim()
        val spannableString = SpannableString(t)

        val color = view.context.getColor(R.color.accent_color)
        var index = 0
        // Highlights every case-insensitive occurrence of the criteria
        do {
            // Passing true makes indexOf ignore case, and advancing past each match by its length
            // keeps overlapping matches from being spanned twice.
            index = t.indexOf(criteria, index, true)

            if (index > -1) {
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    index,
                    index + criteria.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    index,
                    index + criteria.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                index += criteria.length
            }
        } while (index != -1)

        return spannableString
    }

    // Adds words around the match one at a time until the text no longer fits the allowed line count
    private fun expandAndSetText(
        textView: TextView,
        array: List<String>,
        index: Int,
        criteria: String,
        addedWordsAfter: MutableList<String>,
        addedWordsBefore: MutableList<String>
    ) {
        val ellipsis = textView.context.getString(R.string.ellipsis)
        val newString = buildEllipsizedText(array, index, addedWordsAfter, addedWordsBefore, ellipsis)
        var canAddAfter = true

        // The callback runs later on the main thread, so each round recurses from inside it rather
        // than looping.
        textView.getTextLineCount(newString) { lineCount ->
            if (lineCount < maxWords + 1) {
                // Up to three words after the match are added first, one per round; adding one
                // skips the before-side for that round.
                if (addedWordsAfter.size < 3 && index + addedWordsAfter.size + 1 < array.size) {
                    addedWordsAfter.add(array[index + addedWordsAfter.size + 1])
                    canAddAfter = false
                }

                if (canAddAfter) {
                    if (index - (addedWordsBefore.size + 1) >= 0) {
                        addedWordsBefore.add(array[index - (addedWordsBefore.size + 1)])
                    } else {
                        // For the words a b match c with index 2, the rounds add c, then b, then
                        // a. The next round finds no word on either side, clears both ellipses and
                        // shows "a b match c".
                        showLeadingEllipsis = false
                        if (index + addedWordsAfter.size + 1 >= array.size) {
                            showTrailingEllipsis = false
                            textView.visibility = View.VISIBLE
                            textView.text = highlightCriteria(textView, newString, criteria)
                            return@getTextLineCount
                        }
                        if (index + addedWordsAfter.size + 1 < array.size) {
                            showLeadingEllipsis = false
                            addedWordsAfter.add(array[index + addedWordsAfter.size + 1])
                        }
                    }
                }

                // Recorded before recursing so that an overflow in the next round falls back to
                // this fitting text.
                lastText = newString

                expandAndSetText(textView, array, index, criteria, addedWordsAfter, addedWordsBefore)
            } else {
                // Overflow: the newest candidate is discarded and the previous fit is shown
                // instead.
                textView.visibility = View.VISIBLE
                textView.text = highlightCriteria(textView, lastText, criteria)
            }
        }
    }

    private fun buildEllipsizedText(
        words: List<String>,
        index: Int,
        addedWordsAfter: List<String>,
        addedWordsBefore: List<String>,
        ellipsisChar: String
    ): String {
        // Before-words are collected nearest-first, so a reversed copy restores reading order,
        // e.g. [b, a] gives "a b".
        return ellipsisChar +
                addedWordsBefore.toMutableList().apply { reverse() }.joinToString(" ") +
                (if (index == -1) "" else " ") +
                (if (index == -1) "" else words[index]) +
                (if (index == -1) "" else " ") +
                addedWordsAfter.joinToString(" ") +
                ellipsisChar
    }

    fun formatSearchResult(string: String) {
        val words = string.split(" ")
        val view = textViewRef.get()
        view?.visibility = View.INVISIBLE
        // Yields -1 when no word contains the criteria, and buildEllipsizedText then omits the
        // match word; criteria must already be set, since the lateinit field throws otherwise.
        val index = words.indexOfFirst { word -> word.contains(criteria, ignoreCase = true) }

        // The !! throws if the TextView was collected or setTextView was never called.
        expandAndSetText(textViewRef.get()!!, words, index, criteria, mutableListOf(), mutableListOf())
    }
}
