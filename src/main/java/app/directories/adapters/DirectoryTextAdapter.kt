/*
 * Shows one voucher's description as a single-row RecyclerView list. setDirectory stores the item
 * and requests a rebind, and onBindViewHolder hands that stored item to the holder, which either
 * hides the description view or fills it.
 */
package app.directories.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.navigation.items.VoucherItem
import app.ui.binding.ItemDirectoryTextBinding

class DirectoryTextAdapter : RecyclerView.Adapter<DirectoryTextAdapter.DirectoryTextHolder>() {
    /**
     * Null until setDirectory is first called; binding a null item leaves the row's views as they
     * were inflated.
     */
    private var directory: VoucherItem? = null
    private lateinit var binding: ItemDirectoryTextBinding

    override fun onBindViewHolder(holder: DirectoryTextHolder, position: Int) {
        holder.bind(directory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryTextHolder {
        binding = ItemDirectoryTextBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
        return DirectoryTextHolder(binding)
    }

    /**
     * The count is fixed at one whether or not an item has been set, because the content comes
     * from the directory field rather than from the position.
     */
    override fun getItemCount(): Int = 1

    /**
     * Replacing the item and calling notifyDataSetChanged makes the single row bind again with the
     * new description.
     */
    fun setDirectory(data: VoucherItem) {
        this.directory = data
        notifyDataSetChanged()
    }

    inner class DirectoryTextHolder(
            val binding : ItemDirectoryTextBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: VoucherItem?) {
            item?.apply {
                // The description view is hidden when empty and made visible again here, so a
                // reused row shows later non-empty text.
                if (description.isEmpty()) {
                    binding.directoryItemTextDescription.visibility = View.GONE
                } else {
                    binding.directoryItemTextDescription.visibility = View.VISIBLE
                    binding.directoryItemTextDescription.text = description
                }
            }
        }
    }
}
