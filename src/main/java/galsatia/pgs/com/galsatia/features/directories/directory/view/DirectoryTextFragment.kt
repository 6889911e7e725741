/*
 * Shows a directory entry as text inside the shared DirectoryFragment base. It supplies the base
 * with its header image and transparent container, and fills the details list with
 * directoryTextAdapter. The view model's LiveData drives the bottom button menu, the list content
 * and the header image. Button clicks open either a URL or a local PDF, depending on whether the
 * button has a localPath.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.browser.openUrl
import app.ui.binding.DirectoryTextBinding
import app.util.EventObserver
import com.bumptech.glide.Glide
import java.io.File
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

class DirectoryTextFragment : DirectoryFragment<DirectoryTextBinding>() {
    /**
     * Read through getBinding, so it is valid only after onCreateView has set the binding.
     */
    override val headerImageView: ImageView
        get() = getBinding().directoryItemBackground

    override val transparentView: View get() = getBinding().fragmentContentContainer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().recyclerViewDirectoryDetails.adapter = directoryTextAdapter
        getBinding().bottomMenu.setupAdapter(selectedItems)
    }

    /**
     * Reloads only the buttons, and the buttons observer then rebuilds the menu.
     */
    override fun refreshContent() {
        viewModel.loadButtons()
    }

    override fun setupContent() {
        viewModel.buttons.observe(viewLifecycleOwner) { menuItems ->
            if (menuItems.isNotEmpty()) {
                getBinding().bottomMenu.visibility = View.VISIBLE
                selectedItems.items = menuItems
                setupItineraryMenu()
            } else {
                getBinding().bottomMenu.visibility = View.GONE
            }
        }

        viewModel.buttonClicks.observe(viewLifecycleOwner, EventObserver {
            // The event pairs a target string with a button. With no local file, the string is
            // opened as a URL titled by the button label.
            if (it.second.localPath.isNullOrEmpty()) {
                requireContext().openUrl(it.first, it.second.label)
            } else {
                // The file name comes from the local path, so "/x/docs/guide.pdf" yields
                // "guide.pdf". The !! cannot fail, because the branch requires a non-empty path.
                MainPdfActivity.start(
                    requireContext(),
                    it.second.label,
                    File(it.second.localPath!!).name,
                    it.first
                )
            }
        })
        viewModel.directoryItem.observe(viewLifecycleOwner) { contentItemList ->
            directoryTextAdapter.setData(contentItemList)
        }
        viewModel.videoUrl.observe(viewLifecycleOwner) {
            Glide.with(this).load(it).into(getBinding().directoryItemBackground)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding must be set here before any getBinding call, including those in
        // onViewCreated and the header and transparency properties.
        setBinding(DirectoryTextBinding.inflate(inflater, container, false))
        return getBinding().root
    }

    companion object {
        fun newInstance(): DirectoryTextFragment {
            return DirectoryTextFragment()
        }
    }
}
