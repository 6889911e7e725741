/*
 * Extensions that fill text views from string resources parsed as HTML, apply a font named by a
 * string resource via TypefaceCache, and make links clickable.
 */
package app.ui.viewutils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.text.method.LinkMovementMethod
import app.util.TypefaceCache

/**
 * Both arguments are string resource ids, and if the font cannot be loaded the current typeface
 * stays.
 */
fun TextView.setTextAndCustomFont(textToSet: Int, customFontName: Int) {

    text = HtmlHelper.toSpanned(context.getString(textToSet))
    val typeFace = TypefaceCache.loadTypeface(context,
            context.getString(customFontName))

    typeFace?.let {
        typeface = it
    }
}

fun EditText.setHintAndCustomFont(hintToSet: Int, customFontName: Int) {

    hint = HtmlHelper.toSpanned(context.getString(hintToSet))
    val typeFace = TypefaceCache.loadTypeface(context,
            context.getString(customFontName))

    typeFace?.let {
        typeface = it
    }
}

fun TextView.setTextOrHide(textToSet: Int, customFontName: Int) {
    val text = context.getString(textToSet)
    val textView = this
    // An empty string hides the view with GONE, so it takes no layout space.
    if (text.isNullOrEmpty()) {
        visibility = View.GONE
    } else {

        // LinkMovementMethod delivers taps to the link spans parsed from the HTML.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = HtmlHelper.toSpanned(text)
        val typeFace = TypefaceCache.loadTypeface(context,
                context.getString(customFontName))
        typeFace?.let {
            typeface = it
        }
        visibility = View.VISIBLE
    }
}

fun TextView.setTextWithClickableUrl(textToSet: CharSequence) {
    val textView = this
    textView.text = textToSet
    // The transformation linkifies whatever text is set, and the movement method delivers taps to
    // those links.
    textView.transformationMethod = LinkifyTransformationMethod()
    textView.movementMethod = LinkMovementMethod.getInstance()
}
