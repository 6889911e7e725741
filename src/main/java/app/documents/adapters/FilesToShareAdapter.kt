/*
 * Lists file names, each with a checkbox, for choosing which files to share. Each name is wrapped
 * in a FileItem that starts unchecked. The selection lives in these items rather than in the row
 * views, and getView copies it onto the checkbox each time a row is drawn. Tapping a row flips its
 * item's flag and refreshes the list so the checkbox follows.
 */
package app.documents.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.galsatia.apps.redmountain.R

class FilesToShareAdapter(activity: Activity, filesList: MutableList<String> )  : BaseAdapter(), AdapterView.OnItemClickListener {

    /**
     * Filled once from filesList in init, so later changes to filesList do not appear here.
     */
    private val files = ArrayList<FileItem>()
    private val inflater: LayoutInflater

    init {
        filesList.forEach{
            files.add(FileItem(it, false))
        }
        inflater = activity.layoutInflater
    }


    inner class FileItem (val name : String, var checked : Boolean)

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): FileItem {
        return files.get(position)
    }

    override fun getCount(): Int {
        return files.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var convertView : View
        val holder : FileHolder
        // A new row is inflated only when none is offered for reuse, and its holder is kept in the
        // tag for later reuse.
        if(view==null) {
            holder=FileHolder()
            convertView = inflater.inflate(R.layout.item_pdf_share_list_element, parent, false)
            convertView.tag=holder
            holder.checkBox = convertView.findViewById(R.id.checkbox)
            holder.textView = convertView.findViewById(R.id.textview)
        } else {
            holder=view.tag as FileHolder
            convertView=view
        }
        holder.textView!!.text=getItem(position).name
        // Set on every bind because a recycled row still carries the check state of the item it
        // showed before.
        holder.checkBox!!.isChecked=getItem(position).checked
        return convertView
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // For example, tapping an unchecked item sets checked to true, and notifyDataSetChanged
        // redraws the row with its box ticked.
        getItem(position).checked = !getItem(position).checked
        notifyDataSetChanged()
    }

    class FileHolder {
        var checkBox: CheckBox? = null
        var textView: TextView? = null
    }

}
