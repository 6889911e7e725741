/*
 * Backs a single-choice client list. getView reuses a row view when one is passed in and keeps its
 * RadioButton and TextView in a Holder stored as the view's tag. It then writes the client's full
 * name and checks the button only for the selected position. setSelectedPosition records the
 * choice, and selectedClient reads the client at that index.
 */
package app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView

import com.galsatia.apps.redmountain.R

import galsatia.pgs.com.galsatia.model.Client

class ClientsListAdapter(clients: List<Client>, activity: Activity) : BaseAdapter() {
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * -1 means nothing is selected, and reading selectedClient while it is -1 throws an index
     * error.
     */
    private var selectedItemPosition = -1
    var clients: ArrayList<Client> = ArrayList()

    val selectedClient: Client
        get() = clients[selectedItemPosition]

    init {
        // The list passed in must really be an ArrayList; otherwise this cast throws
        // ClassCastException.
        this.clients = clients as ArrayList<Client>
    }

    /**
     * Only stores the index; the radio buttons show it the next time getView runs for each row.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedItemPosition = position
    }

    override fun getCount(): Int {
        return clients.size
    }

    override fun getItem(position: Int): Any {
        return clients[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: Holder
        if (convertView == null) {
            holder = Holder()
            view = inflater.inflate(R.layout.dialog_clients_list_item, parent, false)
            // The holder is tagged onto the new view so the reuse branch can recover it without
            // looking up the child views again.
            view!!.tag = holder
            holder.radioButton = view.findViewById<View>(R.id.radioButton) as RadioButton
            holder.textView = view.findViewById<View>(R.id.textView) as TextView
        } else {
            view = convertView
            holder = view.tag as Holder
        }
        val client = getItem(position) as Client
        holder.textView!!.text = client.fullname
        // Set on every call because a reused row may still be checked from another position; with
        // selection 2, only the row at position 2 ends up checked.
        holder.radioButton!!.isChecked = position == selectedItemPosition
        return view
    }


    class Holder {
        var radioButton: RadioButton? = null
        var textView: TextView? = null
    }
}
