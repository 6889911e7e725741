/*
 * Lists search results, formatting each title and flattened body against the view model's current
 * search criteria. replaceResults and clearResults reset both maps and the result list, then
 * refresh every row. bind reads the result at the given position and runs one
 * SearchResultFormatter on the title text view, limited with setMaxWords(1), and a second on the
 * body. It then wires the row tap to the view model.
 */
package directory.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemDirectorySearchItemBinding
import app.directories.viewmodel.DirectorySearchViewModel
import app.navigation.items.DirectoryItem
import galsatia.pgs.com.galsatia.features.directories.directory.adapter.SearchResultFormatter

class SearchResultAdapter(
    private val viewModel: DirectorySearchViewModel
) : RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

    private val results = mutableListOf<DirectoryItem>()
    private val indexMap = mutableMapOf<Int, Any>()
    private val stateMap = mutableMapOf<Int, Any>()

    private lateinit var binding: ItemDirectorySearchItemBinding

    /**
     * Leaves getItemCount at 0, so the list shows no rows.
     */
    fun clearResults() {
        indexMap.clear()
        stateMap.clear()
        results.clear()
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        binding = ItemDirectorySearchItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SearchResultViewHolder(binding)
    }

    /**
     * Resets both maps along with the results before copying in the new list, so nothing from the
     * previous search is kept.
     */
    fun replaceResults(directories: List<DirectoryItem>) {
        indexMap.clear()
        stateMap.clear()
        results.clear()
        results.addAll(directories)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = results.size
    inner class SearchResultViewHolder(private val binding: ItemDirectorySearchItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val item = results[position]
            itemView.apply {
                // A new formatter is built on every bind, so viewModel.criteria is read again each
                // time a row is bound. Only the title formatter gets setMaxWords(1).
                SearchResultFormatter().apply {
                    setTextView(binding.directorySearchItemTitle)
                    setCriteria(viewModel.criteria)
                    setMaxWords(1)
                }.run {
                    formatSearchResult(item.title)
                }
                // flatten line breaks and collapse runs of spaces into one
                val formattedBody =
                    item.description.replace('\n', ' ')
                        .replace('\r', ' ')
                        .run {
                            // Replaces double spaces with single ones until none remain. For
                            // example, "a\r\n  b" becomes "a    b" after the two character
                            // replaces, then "a  b", then "a b".
                            var result = this
                            while (result.contains("  ")) {
                                result = result.replace("  ", " ")
                            }
                            result
                        }
                SearchResultFormatter().apply {
                    setTextView(binding.directorySearchItemBody)
                    setCriteria(viewModel.criteria)
                }.run {
                    formatSearchResult(formattedBody)
                }


                // Tapping a result posts that result's itineraryId and id to the view model.
                setOnClickListener {
                    viewModel.postDateRange(item.itineraryId, item.id)
                }
            }
        }
    }
}
