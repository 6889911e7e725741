/*
 * Shows a local PDF file in a PDF viewer, with double-tap zoom, antialiasing, annotation rendering
 * and link handling on, and long press off. When loading completes, PdfLoadListener hands the
 * viewer to onViewTouch, so that callback fires on load as well as being available to callers.
 * onDestroyView recycles the viewer.
 */
package app.maps.poidetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.documents.pdf.PdfLinkHandler
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.poi_detail_pdf.*
import kotlinx.android.synthetic.main.poi_detail_pdf.view.*
import java.io.File

class PdfFragment : Fragment() {
    var onViewTouch: ((view: View) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.poi_detail_pdf, container, false)

        arguments?.let { bundle ->
            bundle.getString("FILE_URL_KEY")?.let { fileUri ->
                view.poi_detail_pdf.fromFile(File(fileUri)).apply {

                    enableDoubletap(true)
                    enableAntialiasing(true)
                    enableAnnotationRendering(true)

                    linkHandler(PdfLinkHandler(view.poi_detail_pdf))

                    disableLongpress()

                    onLoad(PdfLoadListener(view, this@PdfFragment))

                    // The configuration calls above apply only once load() runs, so it must come
                    // last.
                    load()

                }
            }
        }

        return view
    }

    override fun onDestroyView() {
        // Frees the viewer's rendering resources before the fragment's view is torn down.
        poi_detail_pdf.recycle()
        super.onDestroyView()
    }
}
