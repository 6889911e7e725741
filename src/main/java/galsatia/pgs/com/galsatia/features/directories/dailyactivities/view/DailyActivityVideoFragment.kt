/*
 * Shows a daily activity's video above its description list and bottom menu of attachment buttons,
 * driven by LiveData from the view model. setupContent asks the view model to load the buttons and
 * the video, and setupViews wires the observers. Each videoState emission goes to showVideo, which
 * either offers a download or loads the player. A download registers progressReceiver, whose
 * events call loadVideo(true) so the finished file comes back through the same path. The player's
 * layout params are set twice: from the video's own shape when it is prepared, and against the
 * container's size after each layout or orientation change, using the videoSize they share.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import app.browser.openUrl
import app.inject.prefs.DownloadTaskManager
import app.media.MediaControllerView
import app.menu.buttons.BottomMenuItem
import app.network.connectivity.NetworkMonitor
import app.ui.binding.DirectoryVideoBinding
import app.util.EventObserver
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import java.io.File

/**
 * Details screen of a daily activity that has a video: the player on top, the description and the
 * attachment buttons below. A video that is not on the device yet is downloaded on request.
 */
class DailyActivityVideoFragment : DailyActivitiesFragment<DirectoryVideoBinding>() {

    companion object {
        fun newInstance(): DailyActivityVideoFragment {
            return DailyActivityVideoFragment()
        }
    }

    /**
     * Both overrides read the binding, so they are only valid between onCreateView and the
     * destruction of the view.
     */
    override val headerImage: ImageView
        get() = binding.directoryItemBackground

    override val rootView: View
        get() = binding.fragmentContentContainer

    /**
     * Built with the fragment rather than with a view, so one receiver serves every view this
     * fragment creates; its itineraryId is read from the view model on each access.
     */
    private val progressReceiver = VideoProgressReceiver(this)
    /**
     * Width and height of the last prepared video, kept for the layout pass after an orientation
     * change; while it is null, updateVideoLayout does nothing.
     */
    private var videoSize: Pair<Int, Int>? = null
    /**
     * Assigned in setupMediaController; onDestroyView uses it unconditionally, so setupViews must
     * have run for the current view first.
     */
    private lateinit var mediaController: MediaControllerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DirectoryVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The adapters come from the base class; the observers in setupViews fill them with data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerViewDirectoryDetails.adapter = textAdapter
        binding.bottomMenu.setupAdapter(menuCallback)
    }

    /**
     * Only starts the loading; the results arrive through the LiveData observed in setupViews.
     */
    override fun setupContent() {
        viewModel.loadButtons()
        viewModel.loadVideo()
    }

    override fun setupViews() {
        setupMediaController()
        // Posts true in portrait and false in landscape; what that flag changes is decided by the
        // view model.
        binding.videoFullscreenButton.setOnClickListener {
            viewModel.postDownloadVisibility(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
        }
        // Sizes the player once the container has a size; this does nothing until a video has been
        // prepared.
        updateVideoLayoutWhenLaidOut()

        // An empty list hides the menu; otherwise the items are handed to menuCallback before
        // attachMenu is called.
        viewModel.getButtons().observe(viewLifecycleOwner, Observer<List<BottomMenuItem>> { items ->
            if (items.isEmpty()) {
                binding.bottomMenu.visibility = View.GONE
            } else {
                binding.bottomMenu.visibility = View.VISIBLE
                menuCallback.items = items
                attachMenu()
            }
        })

        // A button with a local file opens it in MainPdfActivity, with the file name taken from
        // localPath (for /a/b/guide.pdf that is guide.pdf) and the url passed along; without a
        // local file, the url is opened with the button label.
        viewModel.getButtonClicks().observe(viewLifecycleOwner, EventObserver { (url, button) ->
            if (button.localPath.isNullOrEmpty()) {
                requireContext().openUrl(url, button.label)
            } else {
                MainPdfActivity.start(requireContext(), button.label, File(button.localPath).name, url)
            }
        })

        viewModel.getActivityDetails().observe(viewLifecycleOwner, Observer { textAdapter.setData(it) })

        // The emitted value is used as an image path or URL for the header background; Glide binds
        // the load to this fragment's lifecycle.
        viewModel.getTitle().observe(viewLifecycleOwner, Observer { path ->
            Glide.with(this).load(path).into(binding.directoryItemBackground)
        })

        // Each emission carries a path and an autoplay flag; an empty path means the file is not
        // on the device.
        viewModel.getVideoState().observe(viewLifecycleOwner, Observer { (videoPath, autoPlay) ->
            showVideo(videoPath, autoPlay)
        })
    }

    /**
     * The controller's show and hide callbacks toggle the fullscreen button, so only one of the
     * two is visible at a time.
     */
    private fun setupMediaController() {
        mediaController = MediaControllerView(requireActivity())
        mediaController.setCallback(object : MediaControllerView.Callback {
            override fun onShow() {
                binding.videoFullscreenButton.visibility = View.GONE
            }

            override fun onHide() {
                binding.videoFullscreenButton.visibility = View.VISIBLE
                // The controller can hide after the fragment is detached, when resources throw.
                try {
                    viewModel.postVideoVisibility(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                } catch (e: IllegalStateException) {
                }
            }
        })
        // Anchored to the player view so that the controls are placed over it.
        mediaController.setAnchorView(binding.videoPlayer)
        binding.videoPlayer.setMediaController(mediaController)
    }

    /**
     * An empty path means the video is not downloaded yet: the download button is shown instead of
     * the player.
     */
    private fun showVideo(videoPath: String, autoPlay: Boolean) {
        if (videoPath.isEmpty()) {
            binding.directoryVideoDownloadStart.visibility = View.VISIBLE
            binding.directoryVideoDownloadStart.setOnClickListener { startDownload() }
            return
        }
        // A non-empty path replaces the download UI: progress and start button are hidden and the
        // click listener is removed, so a stale click cannot start a second download.
        binding.directoryVideoDownloadProgress.visibility = View.GONE
        binding.directoryVideoDownloadStart.visibility = View.GONE
        binding.directoryVideoDownloadStart.setOnClickListener(null)
        binding.videoPlayer.run {
            setVideoPath(videoPath)
            setOnPreparedListener { mediaPlayer -> onVideoPrepared(mediaPlayer) }
            // Shows the first frame instead of a blank view.
            seekTo(1)
            // Before playback the receiver is removed, so later progress events of this itinerary,
            // which call loadVideo(true), no longer reach this fragment.
            if (autoPlay) {
                viewModel.unregisterProgressReceiver(progressReceiver)
                start()
            }
        }
        // Returns the description list to its first item each time a video is loaded.
        binding.recyclerViewDirectoryDetails.scrollToPosition(0)
    }

    /**
     * When offline, only a toast is shown and the start button stays visible so the user can try
     * again.
     */
    private fun startDownload() {
        if (NetworkMonitor.isConnected()) {
            binding.directoryVideoDownloadStart.visibility = View.GONE
            binding.directoryVideoDownloadProgress.visibility = View.VISIBLE
            // Registered before the download starts, so its end reloads the video.
            viewModel.registerProgressReceiver(progressReceiver)
            viewModel.downloadVideo()
        } else {
            Toast.makeText(requireContext(), R.string.error_directory_no_net_to_play_video, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Records the size for updateVideoLayout and picks a first layout from the video alone: wide
     * or square videos fill the width, and tall ones fill the height.
     */
    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        videoSize = mediaPlayer.videoWidth to mediaPlayer.videoHeight
        // A zero height becomes 1 so that the division below cannot divide by zero; a 0x0 report
        // then gives 0 / 1 = 0 and takes the height-filling branch.
        val height = if (mediaPlayer.videoHeight == 0) 1 else mediaPlayer.videoHeight
        // This is integer division: 1920x1080 gives 1 (fill the width), 1000x1000 gives 1, and
        // 1080x1920 gives 0 (fill the height).
        val layout = if (mediaPlayer.videoWidth / height >= 1) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        layout.gravity = Gravity.CENTER
        binding.videoPlayer.layoutParams = layout
    }

    /**
     * Applies the layout at once if the container already has a valid layout; otherwise it waits
     * for the container's next layout.
     */
    private fun updateVideoLayoutWhenLaidOut() {
        val videoContainer = binding.videoContainer
        if (ViewCompat.isLaidOut(videoContainer) && !videoContainer.isLayoutRequested) {
            updateVideoLayout(videoContainer)
        } else {
            // The listener removes itself on its first call, so each pending update runs only
            // once.
            videoContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                            oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    updateVideoLayout(v)
                }
            })
        }
    }

    private fun updateVideoLayout(view: View) {
        // Compares the aspect ratios of the container and the video: a relatively wider container
        // makes the player fill its height, otherwise the player fills its width. For example, a
        // 1080x607 container (1.78) with a 720x1280 video (0.56) fills the height, while a
        // 1080x1920 container (0.56) with a 1920x1080 video (1.78) fills the width.
        videoSize?.let { (width, height) ->
            val layout = if (view.width.toDouble() / view.height >= width.toDouble() / height) {
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } else {
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            layout.gravity = Gravity.CENTER
            binding.videoPlayer.layoutParams = layout
        }
    }

    /**
     * Rebuilds the layout for the new orientation on the existing views instead of inflating new
     * ones.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE

        if (isLandscape) {
            // The video fills the screen; text and buttons are hidden.
            binding.videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit)
            binding.textContainer.visibility = View.GONE
            binding.containerBottomMenu.visibility = View.GONE
            // Fresh match-parent params carry none of the 16:9 constraints, so the container fills
            // the content area.
            binding.videoContainer.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The top margin and top padding are cleared so the video reaches the top edge; the
            // left, right and bottom padding are kept.
            binding.fragmentContentContainer.run {
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT).apply { setMargins(0, 0, 0, 0) }
                setPadding(paddingLeft, 0, paddingRight, paddingBottom)
            }
        } else {
            // A 16:9 player at the top, below the action bar.
            binding.videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen)
            binding.textContainer.visibility = View.VISIBLE
            binding.containerBottomMenu.visibility = View.VISIBLE
            // "H,16:9" makes the height follow the width: a container 1080 px wide becomes about
            // 607 px tall.
            ConstraintSet().apply {
                setDimensionRatio(R.id.video_container, "H,16:9")
                constrainWidth(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
                constrainHeight(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
                connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }.applyTo(binding.fragmentContentContainer)

            // Resolves the theme's actionBarSize to pixels; a theme without that attribute gives
            // 0, and the content then starts at the very top.
            val actionBarHeight = TypedValue().let {
                if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, it, true)) {
                    TypedValue.complexToDimensionPixelSize(it.data, resources.displayMetrics)
                } else {
                    0
                }
            }
            // Moves the content below the action bar by that height, replacing the zero margin set
            // for landscape.
            binding.fragmentContentContainer.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT).apply { setMargins(0, actionBarHeight, 0, 0) }
        }

        // The container's size changes with the orientation, so the player layout is recomputed
        // after the next layout pass.
        updateVideoLayoutWhenLaidOut()
        // Passes the landscape flag to the view model, which decides what it affects.
        viewModel.postDataLoading(isLandscape)
    }

    /**
     * The callback is cleared so that a controller hiding later no longer reaches this fragment's
     * views, and the receiver is removed so that download events stop reloading a view that is
     * gone; both steps happen before super.
     */
    override fun onDestroyView() {
        mediaController.clearCallback()
        viewModel.unregisterProgressReceiver(progressReceiver)
        super.onDestroyView()
    }

    /**
     * Reloads the video, playing it, when a download of this itinerary reports progress.
     */
    class VideoProgressReceiver(private val fragment: DailyActivityVideoFragment) : DownloadTaskManager.ProgressReceiver() {

        /**
         * Falls back to -1 when the view model has no itinerary id.
         */
        override val itineraryId: Long
            get() = fragment.viewModel.getItineraryId() ?: -1

        /**
         * Every event reloads the video with true; showVideo unregisters the receiver on autoplay,
         * and onDestroyView unregisters it when the view goes away.
         */
        override fun onItineraryEvent() {
            fragment.viewModel.loadVideo(true)
        }
    }
}
