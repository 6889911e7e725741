/*
 * Handles taps on links inside a PDF view. A non-empty URI takes priority and is opened through
 * openUrl, with phone-like strings first turned into tel: links. Otherwise, a link with a
 * destination page makes the view jump to that page.
 */
package app.documents.pdf

import app.browser.openUrl
import app.util.phone.PhoneRegex
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.github.barteksc.pdfviewer.model.LinkTapEvent

class PdfLinkHandler(val pdfView: PDFView) : LinkHandler {
    override fun handleLinkEvent(event: LinkTapEvent) {
        val uri = event.link.uri
        val page = event.link.destPageIdx
        when {
            uri?.isNotEmpty()==true -> handleUri(uri)
            page!=null -> pdfView.jumpTo(page.toInt())
        }
    }

    private fun handleUri(uri:String) {
        val URL : String = when  {
            // When the URI contains 'Tel:' or 'TEL:', the case-insensitive replace rewrites every
            // 'tel:' variant in lowercase, so 'TEL:123' becomes 'tel:123'.
            uri.contains("Tel:") or uri.contains("TEL:") -> uri.replace("tel:", "tel:", true)
            // A bare number that matches PhoneRegex gets a tel: prefix, while one that already
            // starts with tel: in any case is left unchanged.
            PhoneRegex.pattern.toRegex().matches(uri) and !uri.startsWith("tel:", true) -> "tel:$uri"
            else -> uri
        }
        pdfView.context.openUrl(URL)
    }
}
