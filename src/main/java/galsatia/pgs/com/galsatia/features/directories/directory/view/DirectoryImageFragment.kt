/*
 * Shows one directory entry as a full background image, with a details list inside a bottom sheet
 * and a bottom menu of buttons, all fed by the view model's LiveData. The binding is set in
 * onCreateView, then onViewCreated attaches the list adapter, the sheet callback and the menu
 * adapter. setupContent maps view model updates onto those views and sends button taps to either
 * the browser or the PDF activity. The sheet callback is added in onViewCreated and removed in
 * onDestroyView, while the binding still exists.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.browser.openUrl
import app.ui.binding.DirectoryImageBinding
import app.util.EventObserver
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import java.io.File

class DirectoryImageFragment : DirectoryFragment<DirectoryImageBinding>() {

    /**
     * Scrolls the details list back to its first row whenever the sheet collapses, so the next
     * expand starts at the top.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheetView: View, slideOffset: Float) {}
        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                getBinding().recyclerViewDirectoryDetails.scrollToPosition(0)
        }
    }

    override val headerImageView: ImageView?
        get() = null

    override val transparentView: View
        get() = getBinding().fragmentContentContainer

    override fun refreshContent() = viewModel.loadButtons()

    override fun setupContent() {
        // An empty button list hides the menu. Otherwise the items must be assigned before
        // setupItineraryMenu runs, so the menu is rebuilt from the new list.
        viewModel.buttons.observe(viewLifecycleOwner) { categories ->
            if (categories.isEmpty()) {
                getBinding().bottomMenu.visibility = View.GONE
            } else {
                getBinding().bottomMenu.visibility = View.VISIBLE
                selectedItems.items = categories
                setupItineraryMenu()
            }
        }

        // Items without a local file are opened in the browser, local ones in the PDF viewer.
        viewModel.buttonClicks.observe(viewLifecycleOwner, EventObserver { file ->
            val item = file.second
            // The pair's first value is the address for both paths. The PDF gets the label as its
            // title and only the last path segment as its file name, so "/files/guide.pdf" becomes
            // "guide.pdf".
            val s = item.localPath
            if (s.isNullOrEmpty())
                requireContext().openUrl(file.first, item.label)
            else
                MainPdfActivity.start(requireContext(), item.label, File(s).name, file.first)
        })

        viewModel.directoryItem.observe(viewLifecycleOwner, { directoryTextAdapter.setData(it) })
        // The value from videoUrl is handed to Glide as an image source for the background view.
        viewModel.videoUrl.observe(viewLifecycleOwner, { imageUrl -> Glide.with(this).load(imageUrl).into(getBinding().directoryItemBackground) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding has to be set here, before onViewCreated and setupContent call getBinding.
        setBinding(DirectoryImageBinding.inflate(inflater, container, false))
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().recyclerViewDirectoryDetails.adapter = directoryTextAdapter
        // BottomSheetBehavior.from throws unless nestedScrollView's layout params carry a
        // BottomSheetBehavior.
        BottomSheetBehavior.from(getBinding().nestedScrollView).addBottomSheetCallback(bottomSheetCallback)
        getBinding().bottomMenu.setupAdapter(selectedItems)
    }

    override fun onDestroyView() {
        // Removed before super so the callback can't reach the binding of a destroyed view.
        BottomSheetBehavior.from(getBinding().nestedScrollView).removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): DirectoryImageFragment = DirectoryImageFragment()
    }
}
