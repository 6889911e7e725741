/*
 * Shows a voucher as a scrolling detail list inside a bottom sheet, with a bottom button menu and
 * a background image loaded with Glide. onCreateView inflates the layout, and onViewCreated
 * attaches the text and menu adapters and a bottom sheet callback. setupViews connects four view
 * model streams to the views, and bindContent asks the view model to load the buttons, which then
 * arrive through the buttons stream. Button clicks come as one-shot events and open either the
 * browser or the PDF screen.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.io.File
import app.browser.openUrl
import app.ui.binding.DirectoryImageBinding
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import app.util.EventObserver

class VoucherImageFragment : VoucherFragment<DirectoryImageBinding>() {

    /**
     * No separate image view is exposed here; the backgroundImage observer loads the image
     * straight into the binding's background view.
     */
    override val imageView: ImageView? = null
    override val contentView: View
        get() = binding.fragmentContentContainer

    companion object {
        fun newInstance() = VoucherImageFragment()
    }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Whenever the sheet settles collapsed, the detail list jumps back to its first row,
            // so reopening it starts from the top.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                binding.recyclerViewDirectoryDetails.scrollToPosition(0)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // binding is assigned here, so every later use of it relies on onCreateView having run
        // first.
        binding = DirectoryImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerViewDirectoryDetails.adapter = textAdapter

        BottomSheetBehavior.from(binding.nestedScrollView)
            .addBottomSheetCallback(bottomSheetCallback)

        binding.bottomMenu.setupAdapter(adapter)
    }

    override fun bindContent() {
        viewModel.loadButtons()
    }

    override fun setupViews() {
        viewModel.buttons.observe(viewLifecycleOwner, { bottomMenuItems ->
            if (bottomMenuItems.isEmpty()) {
                // An empty button list hides the menu; adapter items and the download menu are
                // only updated when at least one button exists.
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                adapter.items = bottomMenuItems
                setupDownloadMenu()
            }
        })

        viewModel.buttonClick.observe(viewLifecycleOwner, EventObserver { pair ->
            val (localPath, voucher) = pair
            // Without a local file the voucher is opened in the browser
            if (voucher.localPath.isNullOrEmpty()) {
                requireContext().openUrl(localPath, voucher.label)
            } else {
                // The first pair value is passed as the document location, while the shown file
                // name comes from voucher.localPath, e.g. a path ending in a.pdf gives a.pdf.
                MainPdfActivity.start(
                    requireContext(),
                    voucher.label,
                    File(voucher.localPath).name,
                    localPath
                )
            }
        })

        viewModel.voucherState.observe(viewLifecycleOwner, { voucherItem ->
            textAdapter.setDirectory(voucherItem)
        })

        viewModel.backgroundImage.observe(viewLifecycleOwner, { url->
            Glide.with(this).load(url).into(binding.directoryItemBackground)
        })
    }

    override fun onDestroyView() {
        // Removed before super.onDestroyView so the behavior stops calling a callback that reaches
        // into this view's binding.
        BottomSheetBehavior.from(binding.nestedScrollView).removeBottomSheetCallback(bottomSheetCallback)
        super.onDestroyView()
    }
}
