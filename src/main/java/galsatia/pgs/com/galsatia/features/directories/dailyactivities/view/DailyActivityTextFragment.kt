/*
 * Shows a daily activity's text details in a list, with a header image, a bottom button menu and a
 * share action in the toolbar. setupContent asks the view model to load the buttons. setupViews
 * observes the view model's buttons, button clicks, activity details and title, and updates the
 * views as each one changes. The binding must be set in onCreateView before onViewCreated or any
 * observer reads it, since every view access goes through it.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer

import app.browser.openUrl
import app.menu.buttons.BottomMenuItem
import app.ui.binding.DirectoryTextBinding
import app.navigation.items.DailyActivityItem
import app.util.EventObserver
import app.ui.toolbar.ScreenshotHelper

import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R

import java.io.File

import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity

class DailyActivityTextFragment :
    DailyActivitiesFragment<DirectoryTextBinding>() {
    companion object {
        fun newInstance(): DailyActivityTextFragment {
            return DailyActivityTextFragment()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's menu callbacks are not invoked, so the share action
        // would never appear.
        setHasOptionsMenu(true)
    }

    override val rootView: View
        get() = binding.fragmentContentContainer

    override val headerImage: ImageView
        get() = binding.directoryItemBackground

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment system adds the returned root to the
        // container itself.
        val binding = DirectoryTextBinding.inflate(inflater, container, false)
        // Stored before returning so that onViewCreated, the observers and the rootView and
        // headerImage getters can read it.
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewDirectoryDetails.apply {
            adapter = textAdapter
        }
        binding.bottomMenu.setupAdapter(menuCallback)
    }

    override fun setupContent() {
        viewModel.loadButtons()
    }

    override fun setupViews() {
        viewModel.getButtons().observe(viewLifecycleOwner,
            Observer<List<BottomMenuItem>> { items ->
                if (items.isEmpty()) {
                    // An empty list hides the menu and leaves the callback's earlier items as they
                    // were.
                    binding.bottomMenu.visibility = View.GONE
                } else {
                    binding.bottomMenu.visibility = View.VISIBLE
                    // Items are set before attachMenu so the menu is attached with the new list.
                    menuCallback.items = items
                    this.attachMenu()
                }

            }
        )

        // Opens the link in the browser unless a local document copy exists
        viewModel.getButtonClicks().observe(viewLifecycleOwner, EventObserver { buttonDetail ->
            val item = buttonDetail.second
            // Null and empty paths both count as no local copy. The pair's first value goes to
            // both branches: the browser opens it as the link, and the PDF screen gets it along
            // with the file name from localPath.
            if (item.localPath.isNullOrEmpty()) {
                requireContext().openUrl(buttonDetail.first, item.label)
            } else MainPdfActivity.start(
                requireContext(),
                item.label,
                File(item.localPath).name,
                buttonDetail.first
            )
        })

        viewModel.getActivityDetails().observe(viewLifecycleOwner,
            Observer<DailyActivityItem>
            {
                textAdapter.setData(it)
            }
        )

        viewModel.getTitle().observe(viewLifecycleOwner,
            Observer<String>
            {
                // The title value is used as the image source for the header, and Glide.with(this)
                // ties the load to this fragment.
                Glide.with(this).load(it).into(binding.directoryItemBackground)
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.share_white, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Shown again every time the menu is prepared.
        menu.findItem(R.id.action_share).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // Shares a screenshot of the hosting activity, labelled with the directory string.
            ScreenshotHelper.shareActivityScreenshot(
                requireActivity(),
                getString(R.string.directory)
            )
            viewModel.sendAnalyticsEvent(
                R.string.ga_event_category_share,
                R.string.ga_event_action_share_daily_activity_screen,
                { viewModel.getActivityName() },
                viewModel.getCurrentActivityId()
            )
            // Returning true marks the share item as handled, so only other items reach the
            // superclass.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
