/*
 * Forwards the PDF viewer's load-complete event to the fragment's onViewTouch callback, passing
 * the PDF view itself.
 */
package app.maps.poidetail

import android.view.View
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import kotlinx.android.synthetic.main.poi_detail_pdf.*

class PdfLoadListener(private val view: View, private val fragment: PdfFragment) : OnLoadCompleteListener {
    override fun loadComplete(nbPages: Int) {
        fragment.onViewTouch?.let { it(fragment.poi_detail_pdf) }
    }

}
