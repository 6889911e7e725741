/*
 * A base RecyclerView adapter keeps its rows in a mutable list. replaceItems swaps the whole list
 * under a lock shared by every subclass, then redraws all rows.
 */
package app.ui.list

import androidx.recyclerview.widget.RecyclerView

abstract class ItemListAdapter<T, V: RecyclerView.ViewHolder> :
    RecyclerView.Adapter<V>() {

    val items = mutableListOf<T>()

    companion object {
        val lock = Any()
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): T = items[position]

    fun replaceItems(collection: Collection<T>) {
        synchronized(lock) {
            this.items.clear()
            this.items.addAll(collection)
        }
        notifyDataSetChanged()
    }
}
