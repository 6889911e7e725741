/*
 * Shows one directory as a RecyclerView list: a header row with the directory's description,
 * followed by one row per child. setData stores the DirectoryItem and refreshes every row.
 * getItemViewType marks position 0 as type 0 and all later positions as type 1, and
 * onCreateViewHolder inflates the matching binding. onBindViewHolder sends row 0 to bindText and
 * row n to bindList with child n-1. Tapping a child row asks the view model to change to that
 * child's id.
 */
package directory.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.ui.binding.ItemDirectoryListItemBinding
import app.ui.binding.ItemDirectoryTextBinding
import app.navigation.items.DirectoryItem
import app.ui.viewutils.setTextWithClickableUrl
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel

class DirectoryDetailsAdapter(val viewModel: DirectoryDetailsViewModel) :
    RecyclerView.Adapter<DirectoryDetailsAdapter.DirectoryDetailsViewHolder>() {
    private lateinit var textBinding: ItemDirectoryTextBinding
    private lateinit var listBinding: ItemDirectoryListItemBinding
    /**
     * Null until setData is called. While it is null, only the header row exists, and binding it
     * does nothing.
     */
    private var data: DirectoryItem? = null

    override fun onBindViewHolder(holder: DirectoryDetailsViewHolder, position: Int) {
        when (position) {
            0 -> holder.bindText(data)
            else -> {
                // Rows after the header are shifted by one, so position 3 shows children[2]. With
                // no data or no children, getItemCount keeps the count at 1, so this branch is
                // never reached.
                val child = data?.children?.get(position - 1)
                holder.bindList(child)
            }
        }
    }

    /**
     * viewType comes from getItemViewType, so type 0 gets the text binding and every other type
     * gets the list-row binding. The casts in bindText and bindList depend on this pairing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryDetailsViewHolder {
        return when (viewType) {
            0 -> {
                textBinding =
                    ItemDirectoryTextBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                DirectoryDetailsViewHolder(textBinding)
            }
            else -> {
                listBinding =
                    ItemDirectoryListItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                DirectoryDetailsViewHolder(listBinding)
            }
        }
    }

    /**
     * Only the header uses type 0; for example, with 3 children, positions 1 to 3 all return 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }

    /**
     * Replaces the whole item and redraws every row, because both the header text and the number
     * of child rows can change.
     */
    fun setData(data: DirectoryItem) {
        this.data = data
        notifyDataSetChanged()
    }

    // first row is the description text, the rest are the children
    override fun getItemCount(): Int = (data?.children?.size ?: 0) + 1

    /**
     * Holds a generic ViewBinding, and each bind method casts it to the layout its view type
     * inflated.
     */
    inner class DirectoryDetailsViewHolder(private val binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindText(item: DirectoryItem?) {
            itemView.apply {
                if (item != null) {
                    with(binding as ItemDirectoryTextBinding) {
                        // An empty description hides the text view; a non-empty one shows it
                        // again, so a recycled holder does not stay hidden.
                        if (item.description.isEmpty()) {
                            directoryItemTextDescription.visibility = View.GONE
                        } else {
                            directoryItemTextDescription.setTextWithClickableUrl(item.description)
                            directoryItemTextDescription.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        fun bindList(item: DirectoryItem?) {
            itemView.apply {
                if (item != null) {
                    with(binding as ItemDirectoryListItemBinding) {
                        directoryItemName.text = item.title
                        // The arrow shows only for a non-detail item that has children.
                        // isDetail=false with hasChildren=true gives VISIBLE; any other
                        // combination gives GONE.
                        directoryItemHasChildrenArrow.visibility =
                            if (item.isDetail || !item.hasChildren)
                                View.GONE
                            else
                                View.VISIBLE
                        // The listener captures the item from this bind, so a recycled row
                        // navigates to the child it currently shows.
                        root.setOnClickListener {
                            viewModel.changeDirectory(item.id)
                        }
                    }
                }
            }
        }

    }
}
