/*
 * Shows a voucher's details as a text list over a background image, with a bottom button menu and
 * a share action in the toolbar. onCreate opts into the options menu, onCreateView inflates and
 * stores the binding, and onViewCreated attaches the text and menu adapters. setupViews connects
 * the view model's button list, one-shot button clicks, voucher details and background image URL
 * to the views, while bindContent calls loadButtons so the button list gets filled. Choosing share
 * hands a screenshot of the activity to the share helper and reports an analytics event.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import java.io.File
import app.browser.openUrl
import app.ui.binding.DirectoryTextBinding
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import app.util.EventObserver
import app.ui.toolbar.ScreenshotHelper

class VoucherTextFragment : VoucherFragment<DirectoryTextBinding>() {

    /**
     * The background image view is read from the binding, so it is only usable while the
     * fragment's view exists.
     */
    override val imageView: ImageView
        get() = binding.directoryItemBackground
    override val contentView: View
        get() = binding.fragmentContentContainer

    companion object {
        fun newInstance() = VoucherTextFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the menu callbacks below are never invoked and the share item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DirectoryTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerViewDirectoryDetails.adapter = textAdapter

        binding.bottomMenu.setupAdapter(adapter)
    }

    override fun bindContent() {
        viewModel.loadButtons()
    }

    override fun setupViews() {
        viewModel.buttons.observe(viewLifecycleOwner, { bottomMenuItems ->
            if (bottomMenuItems.isEmpty()) {
                // An empty list hides the menu; otherwise the items are replaced and
                // setupDownloadMenu runs again on each non-empty update.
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
                // The PDF screen gets the voucher label as title, the bare file name taken from
                // voucher.localPath, and the first pair value as its location.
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

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu.also {
            inflater.inflate(R.menu.share_white, it)
        }, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu.also {
            // The share item is forced visible each time the menu is prepared, whatever visibility
            // the inflated menu gave it.
            it.findItem(R.id.action_share).also {
                it.isVisible = true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                ScreenshotHelper
                    .shareActivityScreenshot(
                        requireActivity(), getString(
                            R.string.directory
                        )
                    )
                // The voucher name is passed as a lambda rather than a plain value, together with
                // the id of the loaded voucher.
                viewModel.sendAnalyticsEvent(
                    R.string.ga_event_category_share,
                    R.string.ga_event_action_share_voucher_screen,
                    { viewModel.voucherName },
                    viewModel.loadedVoucherId
                )
                // Returning true marks the share selection as handled, so it is not passed on to
                // super.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
