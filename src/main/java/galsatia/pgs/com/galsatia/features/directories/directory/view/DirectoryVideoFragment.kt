/*
 * Shows a directory entry as a video player with a header image, text details and a bottom button
 * menu, all fed by LiveData from the view model. When the video state carries an empty URI a
 * download button appears; tapping it while online shows progress, registers VideoPlayerControl
 * with the view model and starts the download. Each event that receiver gets asks the view model
 * to load the video with autoplay, and the result comes back through VideoSourceObserver. Once the
 * player is prepared, the video's size is stored and updateVideoLayout uses it to fit the player
 * inside its container. Orientation changes switch between a full-screen landscape layout and a
 * 16:9 portrait layout below the action bar.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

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
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer

import app.browser.openUrl
import app.inject.prefs.DownloadTaskManager
import app.media.MediaControllerView
import app.network.connectivity.NetworkMonitor
import app.ui.binding.DirectoryVideoBinding
import app.util.EventObserver

import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R

import java.io.File

import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

/**
 * The binding is set in onCreateView and must exist before onViewCreated builds the media
 * controller and the views, since every step reads getBinding().
 */
class DirectoryVideoFragment : DirectoryFragment<DirectoryVideoBinding>() {

    override val headerImageView: ImageView
        get() = getBinding().directoryItemBackground

    override val transparentView: View
        get() = getBinding().fragmentContentContainer

    /**
     * One shared instance: PlayClickListener registers this object and VideoSourceObserver
     * unregisters it, so both must refer to the same receiver.
     */
    private val videoPlayerControl = VideoPlayerControl(this)
    /**
     * Width and height of the last prepared video, null until then; while null, updateVideoLayout
     * leaves the player's layout unchanged.
     */
    private var videoSize: Pair<Int, Int>? = null
    /**
     * Assigned in onViewCreated and read again in onDestroyView, so nothing may use it before the
     * view is created.
     */
    private lateinit var mediaController: MediaControllerView

    companion object {
        fun create(): DirectoryVideoFragment {
            return DirectoryVideoFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMediaController()
        setupViews()
        getBinding().bottomMenu.setupAdapter(selectedItems)
    }

    private fun setupMediaController() {
        mediaController = MediaControllerView(requireActivity())
        // The fullscreen button is hidden while the controller is showing and shown again when it
        // hides.
        mediaController.setCallback(object : MediaControllerView.Callback {
            override fun onShow() {
                getBinding().videoFullscreenButton.visibility = View.GONE
            }

            override fun onHide() {
                getBinding().videoFullscreenButton.visibility = View.VISIBLE
                try {
                    // Passes whether the device is currently in landscape.
                    viewModel.setDownloadState(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                } catch (e: IllegalStateException) {
                    // resources are unavailable once the fragment is detached
                }
            }
        })
        // Anchoring to the video player makes the controller place its controls relative to that
        // view.
        mediaController.setAnchorView(getBinding().videoPlayer)

        getBinding().videoPlayer.setMediaController(mediaController)
    }

    override fun setupContent() {
        viewModel.buttons.observe(viewLifecycleOwner, Observer { list ->
            (if (list.isEmpty()) {
                getBinding().bottomMenu.visibility = View.GONE
            } else {
                getBinding().bottomMenu.visibility = View.VISIBLE
                // The list is stored in selectedItems, the object handed to the bottom menu
                // adapter in onViewCreated, before the menu is rebuilt.
                selectedItems.items = list
                setupItineraryMenu()
            })

        })

        viewModel.buttonClicks.observe(viewLifecycleOwner, EventObserver { buttonWithIssuer ->
            val button = buttonWithIssuer.second
            (if (button.localPath.isNullOrEmpty()) {
                requireContext().openUrl(buttonWithIssuer.first, button.label)
            } else {
                MainPdfActivity.start(requireContext(), button.label, File(button.localPath).name, buttonWithIssuer.first)
            })
        })

        viewModel.directoryItem.observe(viewLifecycleOwner, Observer {
            directoryTextAdapter.setData(it)
        })

        viewModel.videoUrl.observe(viewLifecycleOwner, Observer {
            // Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this)
                    .load(it)
                    .into(getBinding().directoryItemBackground)
        })

        // Each value pairs a video URI with a flag saying whether playback should start at once.
        viewModel.videoState.observe(viewLifecycleOwner, VideoSourceObserver(this))
    }

    private fun setupViews() {
        // Passes true only when the device is not in landscape.
        getBinding().videoFullscreenButton.setOnClickListener { viewModel.setProgressVisible(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) }

        // Sizes can only be read after layout. If the container is already laid out with no layout
        // pending, it is fitted now; otherwise the fit waits for the next layout pass.
        if (ViewCompat.isLaidOut(getBinding().videoContainer) && !getBinding().videoContainer.isLayoutRequested) {
            updateVideoLayout(getBinding().videoContainer)
        } else {
            getBinding().videoContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                                            oldRight: Int, oldBottom: Int) {
                    // The listener removes itself so it fires once; otherwise each later layout
                    // would refit and listeners would pile up on every call.
                    v.removeOnLayoutChangeListener(this)
                    updateVideoLayout(v)
                }
            })
        }
        getBinding().recyclerViewDirectoryDetails.adapter = directoryTextAdapter
    }

    private fun updateVideoLayout(view: View) {
        videoSize?.let {
            // Compares the container's aspect with the video's. A 1920x1080 container (1.78) and a
            // 640x480 video (1.33) give wrap width and match height, filling the height. A
            // 1080x1920 container (0.56) gives match width and wrap height.
            val v = view.width.toDouble() / view.height
            val layout = when {
                v >= it.first.toDouble() / it.second -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                else -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            layout.gravity = Gravity.CENTER
            getBinding().videoPlayer.layoutParams = layout
        }
    }

    /**
     * Called from PreparedListener once the media player knows the video dimensions.
     */
    fun setVideoSize(videoSize: Pair<Int, Int>) {
        this.videoSize = videoSize
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getBinding().videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit)
            // Landscape hides the text and the bottom menu so the video container can fill the
            // fragment.
            getBinding().textContainer.visibility = View.GONE
            getBinding().containerBottomMenu.visibility = View.GONE
            getBinding().videoContainer.layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )

            getBinding().fragmentContentContainer.run {
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT).apply { setMargins(0, 0, 0, 0) }
                // Top padding is cleared while the side and bottom padding are kept.
                setPadding(paddingLeft, 0, paddingRight, paddingBottom)
            }
        } else {
            getBinding().videoFullscreenButton.setImageResource(R.drawable.ic_fullscreen)
            getBinding().textContainer.visibility = View.VISIBLE
            getBinding().containerBottomMenu.visibility = View.VISIBLE

            // "H,16:9" derives the height from the width, so a 1080 px wide container gets a
            // height of about 607 px.
            val constraintSet = ConstraintSet().apply {
                setDimensionRatio(R.id.video_container, "H,16:9")
                constrainWidth(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
                constrainHeight(R.id.video_container, ConstraintSet.MATCH_CONSTRAINT)
                connect(R.id.video_container, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.video_container, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }

            constraintSet.applyTo(getBinding().fragmentContentContainer)

            // Resolves the theme's action bar height in pixels, or 0 when the theme does not
            // define it.
            val actionBarHeight = TypedValue().let { it ->
                if (requireActivity().theme.resolveAttribute(android.R.attr.actionBarSize, it, true)) {
                    TypedValue.complexToDimensionPixelSize(it.data, resources.displayMetrics)
                } else {
                    0
                }
            }

            // The top margin keeps the portrait content below the action bar.
            getBinding().fragmentContentContainer.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT).apply { setMargins(0, actionBarHeight, 0, 0) }
        }

        // The container's size changes with the orientation, so the player is refitted once the
        // new layout has been applied.
        if (ViewCompat.isLaidOut(getBinding().videoContainer) && !getBinding().videoContainer.isLayoutRequested) {
            updateVideoLayout(getBinding().videoContainer)
        } else {
            getBinding().videoContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int,
                                            oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    updateVideoLayout(v)
                }
            })
        }
        // Passes whether the new orientation is landscape.
        viewModel.setLoading(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    class VideoPlayerControl(private val fragment: DirectoryVideoFragment) : DownloadTaskManager.ProgressReceiver() {

        /**
         * Falls back to -1 when the view model has no itinerary id.
         */
        override val itineraryId: Long
            get() = fragment.viewModel.itineraryId ?: -1

        override fun onItineraryEvent() {
            // Asks for the video with autoplay, which re-emits videoState with the mustPlay flag
            // set.
            fragment.viewModel.loadVideo(true)
        }
    }

    class VideoSourceObserver(private val fragment: DirectoryVideoFragment) : Observer<Pair<String, Boolean>> {
        override fun onChanged(it: Pair<String, Boolean>) {
            it.let { (videoUri, mustPlay) ->
                if (videoUri.isEmpty()) {
                    // An empty URI means there is no video to play yet, so the download button is
                    // shown and wired to start a download.
                    fragment.getBinding().directoryVideoDownloadStart.visibility = View.VISIBLE
                    fragment.getBinding().directoryVideoDownloadStart.setOnClickListener(PlayClickListener(this))
                } else {
                    // With a URI present, the download controls are hidden and their click
                    // listener is dropped, so a stale click cannot start another download.
                    fragment.getBinding().directoryVideoDownloadProgress.visibility = View.GONE
                    fragment.getBinding().directoryVideoDownloadStart.visibility = View.GONE
                    fragment.getBinding().directoryVideoDownloadStart.setOnClickListener(null)
                    fragment.getBinding().videoPlayer.run {
                        setVideoPath(videoUri)
                        setOnPreparedListener(PreparedListener(this, this@VideoSourceObserver, videoUri, mustPlay))
                        // Positions playback at 1 ms. Without mustPlay the player stays paused
                        // there.
                        seekTo(1)
                        if (mustPlay) {
                            // The receiver is unregistered before playback starts, so later
                            // download events no longer trigger loadVideo.
                            fragment.viewModel.unregisterProgressReceiver(fragment.videoPlayerControl)
                            start()
                        }
                    }
                    // The details list is returned to its top whenever a video source is set.
                    fragment.getBinding().recyclerViewDirectoryDetails.scrollToPosition(0)
                }
            }
        }

        class PreparedListener(
                private val videoView: VideoView,
                private val observer: VideoSourceObserver,
                private val videoPath: String,
                private val autoPlay: Boolean
        ) : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) {
                // A zero height is logged and replaced by 1, so the integer division below cannot
                // divide by zero.
                val videoHeight = when {
                    mediaPlayer.videoHeight == 0 -> {
                        LogUtils.logException(DirectoryVideoFragment::class.java.simpleName,
                                RuntimeException("VideoHeight is 0 for video path [$videoPath]"))
                        1
                    }
                    else -> mediaPlayer.videoHeight
                }

                // The stored size uses the player's raw height, not the substituted one.
                observer.fragment.setVideoSize(Pair(mediaPlayer.videoWidth, mediaPlayer.videoHeight))
                val layout = when {
                    // Integer division: 1280/720 = 1 gives match width and wrap height; 720/1280 =
                    // 0 gives wrap width and match height.
                    mediaPlayer.videoWidth / videoHeight >= 1 -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    else -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                layout.gravity = Gravity.CENTER
                videoView.layoutParams = layout
            }
        }

        class PlayClickListener(private val observer: VideoSourceObserver) : View.OnClickListener {
            override fun onClick(v: View) {
                // When offline only a toast is shown, and the download button stays visible so the
                // user can tap it again.
                if (NetworkMonitor.isConnected()) {
                    observer.fragment.getBinding().directoryVideoDownloadStart.visibility = View.GONE
                    observer.fragment.getBinding().directoryVideoDownloadProgress.visibility = View.VISIBLE
                    // The receiver is registered before the download is started.
                    observer.fragment.viewModel.registerProgressReceiver(observer.fragment.videoPlayerControl)
                    observer.fragment.viewModel.downloadVideo()
                } else {
                    Toast.makeText(observer.fragment.requireContext(), R.string.error_directory_no_net_to_play_video, Toast.LENGTH_LONG).show()
                }
            }

        }
    }

    override fun refreshContent() {
        // Reloads the buttons and then the itinerary through the view model.
        viewModel.loadButtons()
        viewModel.loadItinerary()
    }

    override fun onDestroyView() {
        // The controller callback is cleared before the parent teardown so onShow and onHide stop
        // touching the getBinding().
        mediaController.clearCallback()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent's onCreateView is still called, but its returned view is ignored in favour of
        // the inflated binding's root.
        super.onCreateView(inflater, container, savedInstanceState)
        setBinding(DirectoryVideoBinding.inflate(inflater, container, false))
        return getBinding().root
    }
}
