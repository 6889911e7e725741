/*
 * Shows the image variant of an activity's details, built on the inherited view model, text
 * adapter, menu callback and attachMenu. setupContent asks the view model for buttons, and
 * setupViews observes the buttons, button clicks, details and title. A bottom sheet callback is
 * registered in onViewCreated and removed in onDestroyView, and it scrolls the details list back
 * to the top when the sheet collapses.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.browser.openUrl
import app.menu.buttons.BottomMenuItem
import app.ui.binding.DirectoryImageBinding
import app.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import java.io.File

class DailyActivityImageFragment : DailyActivitiesFragment<DirectoryImageBinding>() {
    companion object FACTORY {
        fun newInstance(): DailyActivityImageFragment {
            return DailyActivityImageFragment()
        }
    }

    private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheetView: View, newState: Int) {
            when (newState) {
                // Collapsing the sheet resets the list to its first item, so the next expansion
                // starts at the top. All other states are ignored.
                BottomSheetBehavior.STATE_COLLAPSED -> binding.recyclerViewDirectoryDetails.scrollToPosition(0)
                else -> {}
            }
        }

        override fun onSlide(bottomSheetView: View, slideOffset: Float) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerViewDirectoryDetails.adapter = textAdapter
        BottomSheetBehavior.from(binding.nestedScrollView).addBottomSheetCallback(bottomSheetCallback)

        binding.bottomMenu.setupAdapter(menuCallback)
    }

    override val rootView: View get() = binding.fragmentContentContainer

    /**
     * Returns null, so this variant offers no header image to the base class.
     */
    override val headerImage: ImageView? get() = null

    override fun setupContent() {
        viewModel.loadButtons()
    }

    override fun setupViews() {
        viewModel.getButtons().observe(viewLifecycleOwner) { buttons: List<BottomMenuItem> ->
            if (buttons.isEmpty()) {
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                menuCallback.items = buttons
                attachMenu()
            }
        }

        // The event is destructured into the URL and the button. A null or empty localPath opens
        // the URL with the button label. Otherwise the PDF screen opens with only the file name of
        // the local path, so "/files/guide.pdf" is passed as "guide.pdf", and the URL is passed as
        // the resource.
        viewModel.getButtonClicks().observe(viewLifecycleOwner, EventObserver { (buttonUrl, button) ->
            when {
                button.localPath.isNullOrEmpty() -> requireContext().openUrl(buttonUrl, button.label)
                else -> MainPdfActivity.start(
                    context = requireContext(),
                    pdfTitle = button.label,
                    pdfFilename = File(button.localPath!!).name,
                    uriPdfResource = buttonUrl
                )
            }
        })

        viewModel.getActivityDetails().observe(viewLifecycleOwner) { details ->
            textAdapter.setData(details)
        }

        // The value emitted by getTitle is used as the Glide load source for the background image
        // view, and the load is tied to this fragment's lifecycle.
        viewModel.getTitle().observe(viewLifecycleOwner) { filepath ->
            com.bumptech.glide.Glide.with(this)
                .load(filepath)
                .into(binding.directoryItemBackground)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base implementation runs first, but its returned view is discarded in favour of this
        // fragment's own binding root.
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DirectoryImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The callback is removed before super so the binding and its nested scroll view are still
        // reachable.
        BottomSheetBehavior.from(binding.nestedScrollView).removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }
}
