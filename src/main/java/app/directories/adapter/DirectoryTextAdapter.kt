/*
 * Shows one activity's description as a single-row RecyclerView. setData stores the item and
 * redraws that row, and binding hides the text view when the description is empty.
 */
package app.directories.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.navigation.items.DailyActivityItem
import app.ui.binding.ItemDirectoryTextBinding
import app.ui.viewutils.setTextWithClickableUrl

internal class DirectoryTextAdapter : RecyclerView.Adapter<DirectoryTextAdapter.DirectoryViewHolder>() {

    /**
     * Null until setData runs; the row still exists then, but binding leaves it untouched.
     */
    private var data: DailyActivityItem? = null
    private lateinit var binding: ItemDirectoryTextBinding

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryViewHolder {
        binding = ItemDirectoryTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DirectoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DirectoryViewHolder, position: Int) {
        holder.bindData(data)
    }

    fun setData(data: DailyActivityItem) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Always one row, whether or not data has been set.
     */
    override fun getItemCount(): Int = 1

    inner class DirectoryViewHolder(val binding: ItemDirectoryTextBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindData(item: DailyActivityItem?) {
            item?.let {
                if (item.description.isEmpty()) {
                    with(binding) {
                        directoryItemTextDescription.visibility = View.GONE
                    }
                } else {
                    // Non-empty text goes through setTextWithClickableUrl rather than a plain text
                    // assignment.
                    binding.directoryItemTextDescription.setTextWithClickableUrl(item.description)
                }
            }
        }
    }
}
