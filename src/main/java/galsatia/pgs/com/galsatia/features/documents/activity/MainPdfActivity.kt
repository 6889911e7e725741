/*
 * Forwards a PDF request to PdfViewerActivity and closes itself straight away. The companion
 * functions all build the same intent through createIntent, with title, file name and a resource
 * URI string as extras. onCreate builds an ACTION_VIEW intent for the viewer and copies those
 * values across only when the resource is present and not blank.
 */
package galsatia.pgs.com.galsatia.features.documents.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainPdfActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context, pdfTitle: String?, pdfFilename: String?, uriPdfResource: String?): Intent {
            val intent = Intent(context, MainPdfActivity::class.java)
            intent.putExtra("pdfTitle", pdfTitle)
            intent.putExtra("pdfFilename", pdfFilename)
            intent.putExtra("pdfResource", uriPdfResource)
            return intent
        }

        fun start(context: Context, pdfTitle: String, pdfFilename: String?, uriPdfResource: String?) {
            context.startActivity(createIntent(context, pdfTitle, pdfFilename, uriPdfResource))
        }

        fun startFromActivity(context: Activity, pdfTitle: String?, pdfFilename: String?, uriPdfResource: String?) {
            context.startActivity(createIntent(context, pdfTitle, pdfFilename, uriPdfResource))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, PdfViewerActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        val fileResource = getIntent().getStringExtra("pdfResource")
        // With a missing or blank resource, the viewer still starts, but with no data URI and no
        // title or file name.
        if (fileResource != null && !fileResource.isBlank()) {
            intent.putExtra("pdfTitle", getIntent().getStringExtra("pdfTitle"))
            intent.putExtra("pdfFilename", getIntent().getStringExtra("pdfFilename"))
            intent.data = Uri.parse(fileResource)
        }

        startActivity(intent)
        // Finishing here keeps this activity out of the back stack, so Back from the viewer
        // returns to the caller.
        finish()
    }

}
