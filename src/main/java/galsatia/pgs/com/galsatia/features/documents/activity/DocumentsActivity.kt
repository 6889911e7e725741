/*
 * Shows the documents of one itinerary for one category in a list and lets the user share a chosen
 * subset of them. onCreate sets up the toolbar, background image and title, then loadDocuments
 * reads the documents on an io thread and binds them on the main thread, storing them in
 * documents. The share menu item opens a checklist dialog of named documents, and its Send button
 * hands the ticked rows to shareDocuments, which attaches local files or falls back to plain text.
 * Every subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package galsatia.pgs.com.galsatia.features.documents.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.documents.adapters.DocumentsAdapter
import app.documents.adapters.FilesToShareAdapter
import app.rx2.ErrorLoggingObserver
import app.rx2.ErrorLoggingSingleObserver
import app.share.ShareHelper
import app.ui.viewutils.setToolbarTitle
import app.ui.toolbar.ToolbarStyler
import com.galsatia.apps.redmountain.R
import com.bumptech.glide.RequestBuilder
import java.util.ArrayList
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.assets.Document
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DocumentsActivity : BaseActivity() {

    /**
     * Set in onCreate from the "category" extra, so onResume can read it. "TRAVEL_DOC" selects the
     * travel screen and analytics name, and any other value selects the destination ones.
     */
    private lateinit var category: String
    /**
     * Stays null until loadDocuments succeeds, and showShareDialog returns early while it is null.
     */
    var documents: List<Document>? = null
    var adapter: DocumentsAdapter? = null
    lateinit var mPointsList: ListView

    /**
     * Holds the image, title and document subscriptions so that onDestroy can cancel them before
     * their callbacks reach destroyed views.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    companion object {
        // The category goes under the "category" key that onCreate reads back, and the itinerary
        // id is stored through the BaseActivity helper.
        fun start(context: Context, itineraryId: Long, category: String) {
            val intent = Intent(context, DocumentsActivity::class.java)
            intent.putExtra("category", category)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents)
        setupToolbar()
        mPointsList = findViewById<ListView>(R.id.document_list)
        itineraryHolder.getItineraryImage()
                .observeBackground(true, this)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        // The image is applied only if the layout contains the background view.
                        val target = findViewById<ImageView>(R.id.documents_background)
                        target?.let {
                            fileDrawableRequestBuilder.into(target)
                        }
                    }
                })

        // A missing extra becomes an empty string, which then counts as the destination category.
        category = intent.getStringExtra("category") ?: ""
        val screen = if (category == "TRAVEL_DOC") Screen.TRAVEL_DOCUMENTS else Screen.DESTINATION_DOCUMENTS
        setToolbarTitle(itineraryHolder, localDatabase.screenLabelDao, screen, disposables)
        // This runs after mPointsList is assigned, because onSuccess sets that list's adapter.
        loadDocuments()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                showShareDialog()
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        firebaseManager.sendAnalyticsEvent(
                R.string.ga_event_category_screen_view,
                if (category == "TRAVEL_DOC") R.string.ga_travel_documents_activity_name else R.string.ga_destination_documents_activity_name,
                null)
    }

    /**
     * doOnSuccess sits before observeOn, so refreshing each document's asset runs on the io
     * thread. Documents with a null asset are skipped.
     */
    private fun loadDocuments() {
        localDatabase.documentDao.getDocumentsSingle(itineraryId, category)
                .doOnSuccess { list ->
                    list.forEach { if (it.asset != null) {
                        localDatabase.assetDao.refresh(it.asset)
                    }}
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingSingleObserver<List<Document>>() {
                    override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(documents: List<Document>) {
                        this@DocumentsActivity.documents = documents
                        adapter = DocumentsAdapter(this@DocumentsActivity, this@DocumentsActivity.documents!!)
                        mPointsList.adapter = adapter
                        // The adapter doubles as the row click handler.
                        mPointsList.onItemClickListener = adapter
                    }
                })
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar?)
        // This throws if the layout has no toolbar, because supportActionBar is then null.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, findViewById<View>(R.id.toolbarContainer) as FrameLayout?)
    }

    /**
     * Dialog row i maps to namedDocuments[i] only because showShareDialog builds its rows from the
     * same list in the same order, skipping null names. For example, with documents A, B (no name)
     * and C, the dialog shows A and C, and ticking the second row shares C.
     */
    private fun shareDocuments(filesAdapter: FilesToShareAdapter) {
        val internalUris = ArrayList<Uri>()
        val fullText = StringBuilder()
        var sharedCount = 0
        var containsDocsWithoutUris = false
        // The dialog lists only the named documents, in the same order.
        val namedDocuments = documents!!.filter { it.name != null }
        for (i in 0 until filesAdapter.count) {
            if (filesAdapter.getItem(i).checked) {
                val document = namedDocuments[i]
                // A document with a web page is shared as a link, otherwise its local file is attached
                val url = document.webpageUrl
                // A document with a non-empty URL is never attached as a file, even if it has an
                // asset; it only marks that text sharing is possible.
                if (url?.isNotEmpty() == true) {
                    sendUrlShareToAnalytics(url)
                    containsDocsWithoutUris = true
                } else {
                    val asset = document.asset
                    val localPath = asset?.getLocalPath()
                    // A document with neither a URL nor a local path is neither attached nor
                    // flagged, but it still gets a numbered line in the text.
                    if (asset != null && localPath != null) {
                        internalUris.add(Uri.parse(localPath))
                        sendPdfShareToAnalytics(asset.fileName)
                    }
                }

                // Only ticked documents are counted, so lines run 1., 2., … in dialog order, each
                // followed by the URL when one exists.
                sharedCount++
                fullText.append(sharedCount).append(". ")
                fullText.append(document.name)
                val webpageUrl = document.webpageUrl
                if (webpageUrl?.isNotEmpty() == true) {
                    fullText.append(" ").append(document.webpageUrl)
                }
                fullText.append('\n')
            }
        }

        when {
            // Files take precedence over everything else, and the text travels with them. One file
            // plus one URL document goes through shareSingle, with both entries listed in the
            // text. Text alone is shared only when no file was collected.
            internalUris.size > 0 -> if (internalUris.size == 1) {
                ShareHelper.instance.shareSingle(this@DocumentsActivity, fullText, internalUris[0])
            } else {
                ShareHelper.instance.shareFiles(this@DocumentsActivity, fullText, internalUris)
            }
            containsDocsWithoutUris -> ShareHelper.instance.shareText(this@DocumentsActivity, fullText)
            else -> {
                // Reached when nothing is ticked or when every ticked document lacks both a URL
                // and a local path.
                LogUtils.logThrowable(Exception("no internalUris"))
                Toast.makeText(this@DocumentsActivity, getString(R.string.no_files_selected_to_share), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sendPdfShareToAnalytics(fileName: String) {
        // The label joins the lambda receiver's refNumberPrefix, which prints as "null" if the
        // receiver is null, with the file name.
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_document, {
            "${this?.refNumberPrefix}, $fileName"
        })
    }

    private fun sendUrlShareToAnalytics(url: String) {
        // Same label format as the PDF event, with the URL in place of the file name.
        firebaseManager.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_web_url, {
            "${this?.refNumberPrefix}, $url"
        })
    }

    private fun showShareDialog() {
        // Before the load finishes, the share action does nothing.
        if (documents == null) {
            return
        }

        val docNames = ArrayList<String>()
        // Documents without a name are left out here; shareDocuments repeats the same filter to
        // map rows back to documents.
        documents!!.forEach { document -> document.name?.let { docNames.add(it) } }
        val view = layoutInflater.inflate(R.layout.view_documents_share_list, null, false)
        val listViewAdapter = FilesToShareAdapter(this, docNames)
        val listView = view.findViewById<ListView>(R.id.documentsShareListView)
        listView.adapter = listViewAdapter
        listView.onItemClickListener = listViewAdapter

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.document_share_title)
        builder.setView(view)
        // The dialog is created before the listeners are set so that Send can dismiss it after
        // sharing.
        val dialog = builder.create()
        view.findViewById<View>(R.id.sendButton).setOnClickListener {
            shareDocuments(listViewAdapter)
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.allButton).setOnClickListener {
            // Only the checked flags change here, so notifyDataSetChanged is needed to redraw the
            // checkboxes.
            for (i in 0 until listViewAdapter.count) {
                listViewAdapter.getItem(i).checked = true
            }
            listViewAdapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.clearButton).setOnClickListener {
            for (i in 0 until listViewAdapter.count) {
                listViewAdapter.getItem(i).checked = false
            }
            listViewAdapter.notifyDataSetChanged()
        }
        dialog.show()
    }

}
