/*
 * Lists directories as rows with a title and a children arrow, and hands a tapped row back to the
 * view model. setDirectories copies the given list into the adapter's own list and refreshes all
 * rows. onCreateViewHolder inflates one row binding per holder, and onBindViewHolder fills that
 * binding from the item at the same position.
 */
package directory.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemDirectoryListItemBinding
import app.navigation.items.DirectoryItem
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryListViewModel

class DirectoryListAdapter(
    private val viewModel: DirectoryListViewModel
) : RecyclerView.Adapter<DirectoryListAdapter.DirectoryViewHolder>() {
    private val directories = mutableListOf<DirectoryItem>()
    private lateinit var binding: ItemDirectoryListItemBinding

    override fun onBindViewHolder(holder: DirectoryViewHolder, position: Int) {
        holder.bindItem(directories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryViewHolder {
        binding = ItemDirectoryListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DirectoryViewHolder(binding)
    }


    override fun getItemCount(): Int = directories.size
    /**
     * Clears before adding, so passing the same list twice does not duplicate rows, and an empty
     * list leaves no rows at all.
     */
    fun setDirectories(directories: List<DirectoryItem>) {
        this.directories.clear()
        this.directories.addAll(directories)
        notifyDataSetChanged()
    }

    inner class DirectoryViewHolder(private val binding: ItemDirectoryListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindItem(item: DirectoryItem) {
            itemView.apply {

                binding.directoryItemName.text = item.title
                // The arrow is visible only when the item is not a detail and has children.
                binding.directoryItemHasChildrenArrow.visibility =
                    if (item.isDetail || !item.hasChildren)
                        View.GONE
                    else
                        View.VISIBLE
                // Passes the whole item, not just its id, to loadDirectoryDetails.
                setOnClickListener {
                    viewModel.loadDirectoryDetails(item)
                }
            }
        }

    }
}
