/*
 * Shows a PDF from a local file path and keeps the page, path and title across activity
 * recreation. onCreate takes the path from saved state if present, else from the intent's data
 * URI, and loads it into pdfViewer with horizontal, snapping pages. onSaveInstanceState writes the
 * current page, path and title under the SIS keys that onCreate reads back. The opened event is
 * sent only on a fresh start, a screen view on every resume, and a share event when a document URI
 * is shared. onDestroy recycles the viewer.
 */
package galsatia.pgs.com.galsatia.features.documents.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.documents.pdf.PdfLinkHandler
import app.share.ShareHelper
import com.galsatia.apps.redmountain.R
import java.io.File
import kotlinx.android.synthetic.main.activity_pdf_viewer.*
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity

class PdfViewerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_PDF_FILENAME = "pdfFilename"
        private const val EXTRA_PDF_TITLE = "pdfTitle"
        private const val SIS_EXTRA_FILE_PATH = "galsatia.pgs.com.galsatia.FILE_PATH"
        private const val SIS_EXTRA_PAGE = "galsatia.pgs.com.galsatia.PAGE"
        private const val SIS_EXTRA_PDF_TITLE = "galsatia.pgs.com.galsatia.PDF_TITLE"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_black, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        // Skipped when there is saved state, so recreating the activity (for example on rotation)
        // does not send the opened event again.
        if (savedInstanceState == null) {
            firebaseManager
                    .sendAnalyticsEvent(R.string.ga_event_category_pdf,
                            R.string.ga_event_action_pdf_opened,
                            { this?.refNumberPrefix + ", " + intent.getStringExtra(EXTRA_PDF_FILENAME) })

        }

        // Saved state wins over the intent: after a restore the path comes from
        // SIS_EXTRA_FILE_PATH, otherwise from the encoded path of the intent's data URI. If
        // neither is present, no PDF is loaded, but the title is still set below.
        val pdfStringPath: String? = if (savedInstanceState?.containsKey(SIS_EXTRA_FILE_PATH) == true) {
            savedInstanceState.getString(SIS_EXTRA_FILE_PATH)
        } else {
            intent?.data?.encodedPath
        }

        if (pdfStringPath != null) {
            val pdfFile = File(pdfStringPath)

            pdfViewer
                    .fromFile(pdfFile)
                    .swipeHorizontal(true)
                    .pageSnap(true)
                    .autoSpacing(true)
                    .pageFling(true)
                    .enableAnnotationRendering(true)
                    .defaultPage(if (savedInstanceState?.containsKey(SIS_EXTRA_PAGE) == true)
                        savedInstanceState.getInt(SIS_EXTRA_PAGE)
                    else
                        0)
                    .linkHandler(PdfLinkHandler(pdfViewer))
                    .load()


        }

        // A restored title takes priority over the EXTRA_PDF_TITLE extra, so a title set at launch
        // survives recreation.
        title = if (savedInstanceState?.containsKey(SIS_EXTRA_PDF_TITLE) == true)
            savedInstanceState.getString(SIS_EXTRA_PDF_TITLE)
        else
            intent.getStringExtra(EXTRA_PDF_TITLE)
    }

    override fun onDestroy() {
        // Releases the viewer before the superclass tears the activity down.
        pdfViewer.recycle()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }

        R.id.action_share -> {
            // Shares the intent's data URI rather than the saved file path. When the intent has no
            // data nothing is shared, but true is still returned so the item counts as handled.
            val documentFileUri = this.intent.data
            if (documentFileUri != null) {
                firebaseManager
                        .sendAnalyticsEvent(R.string.ga_event_category_share,
                                R.string.ga_event_action_share_document,
                                { this?.refNumberPrefix + ", " + intent.getStringExtra(EXTRA_PDF_FILENAME) })
                ShareHelper.instance.shareSingle(this, null, documentFileUri)
            }
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_pdf_activity_name, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState) {
            // Current page index, read back as defaultPage in onCreate.
            putInt(SIS_EXTRA_PAGE, pdfViewer.getCurrentPage())
            this@PdfViewerActivity.intent?.data?.encodedPath?.let { putString(SIS_EXTRA_FILE_PATH, it) }
            putString(SIS_EXTRA_PDF_TITLE, title?.toString())
        }
    }
}
