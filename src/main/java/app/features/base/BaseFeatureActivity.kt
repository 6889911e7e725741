/*
 * Abstract activity base that gives feature screens helpers for opening content: a journal screen
 * by id, a PDF viewer for a stored asset, and a webpage through the shared openUrl helper.
 */
package app.features.base

import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.browser.openUrl
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity
import galsatia.pgs.com.galsatia.model.assets.Asset

abstract class BaseFeatureActivity : BaseActivity() {

    fun openJournal(journalId : Int) {
            // The journal screen is also handed this activity's itinerary id.
            JournalActivity.start(this, itineraryId, journalId)
    }

    /**
     * Passes the display name with the asset's file name and local path; the Asset object itself
     * is not handed on.
     */
    fun openPdf(pdfAsset: Asset, name: String) {
            MainPdfActivity.start(
            this, name, pdfAsset.fileName, pdfAsset.localPath
    )
    }

    fun openWebpage(webpageUrl: String, name: String) {
            openUrl(webpageUrl, name)
    }
}
