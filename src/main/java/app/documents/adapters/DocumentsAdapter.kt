/*
 * Backs a ListView of documents for DocumentsActivity and also acts as its item click listener.
 * getView recycles rows through a holder kept in the view tag and shows each document's name. A
 * click opens the document's web page URL when one is set. Otherwise it starts the PDF screen for
 * the document's local asset, or logs an exception if there is no asset.
 */
package app.documents.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import app.browser.openUrl
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DocumentsAdapter(
        val activity: DocumentsActivity,
        val mDocumentList: List<galsatia.pgs.com.galsatia.model.assets.Document>) :
        BaseAdapter(),
        AdapterView.OnItemClickListener {

    override fun getItem(position: Int): galsatia.pgs.com.galsatia.model.assets.Document = mDocumentList[position]

    /**
     * Ids are simply positions, so they are not stable if the list order changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = mDocumentList.size

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val view: View
        val holder: DocumentHolder
        // A row is inflated only when there is no view to recycle, and its holder is stored in the
        // tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = DocumentHolder()
            view = activity.layoutInflater.inflate(R.layout.item_document_list_element, viewGroup, false)
            holder.titleView = view.findViewById(R.id.submit)
            view.tag = holder
        } else {
            holder = convertView.tag as DocumentHolder
            view = convertView
        }
        holder.titleView!!.text = getItem(position).name
        return view
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val document=mDocumentList[position]
        val url = document.webpageUrl
        // A non-empty URL takes priority over the asset; a null or empty URL falls through to the
        // PDF branch.
        if(url.isNullOrEmpty()) {
            if (document.asset!=null) {
                activity.startActivity(MainPdfActivity.createIntent(activity, document.name, document.asset!!.fileName, document.asset!!.localPath))
            } else {
                // No message reaches the user in this case; the missing asset is only logged.
                LogUtils.logThrowable(Exception("Document has no Asset"))
            }
        } else {
            activity.openUrl(url,document.name)
        }
    }

    class DocumentHolder {
        var titleView: TextView? = null
    }
}
