/*
 * Shows one overlay's images in a swipeable pager, with left and right arrows that page through
 * them and fade out after a delay. newInstance packs the overlay and its first/last flags into the
 * arguments. onViewCreated reads them back, builds the adapter and sets the starting arrow state.
 * Each page change re-shows the arrows, schedules another fade and sends an analytics event.
 * Pressing an arrow at either end of the pager posts an EndOfListEvent on the EventBus instead of
 * moving, and InspirationsMarker events from the bus fade the arrows at once.
 */
package galsatia.pgs.com.galsatia.features.inspirations.view.fragment

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.cache.itinerary.InspirationHolder
import app.inspirations.model.InspirationsMarker
import app.inspirations.overlay.pager.InnerOverlayPagerAdapter
import app.ui.viewutils.showWithAlpha
import com.galsatia.apps.redmountain.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.inspirations.events.EndOfListEvent
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.view.custom.SwipeViewPager
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.util.UUID

class OverlayFragment : dagger.android.support.DaggerFragment(), ViewPager.OnPageChangeListener {

    /**
     * Kept across recreation through onSaveInstanceState; 0 means no value has been assigned yet,
     * and it is passed to the adapter.
     */
    var fragmentUid: Long = 0
    /**
     * Together with isLast, decides whether the left arrow is hidden on page 0 and the right arrow
     * on the last page.
     */
    var isFirst: Boolean = false
    var isLast: Boolean = false
    /**
     * Set true when a fade starts and false on page selection; while true, marker events schedule
     * no further fade.
     */
    private var arrowsHidden: Boolean = false

    var overlay: Overlay? = null
    var viewPager: SwipeViewPager? = null
    private var adapter: InnerOverlayPagerAdapter? = null
    private var handler: Handler? = null
    private var hideArrowsRunnable: Runnable? = null
    lateinit var inspirationHolder: InspirationHolder
    private lateinit var leftArrow: View
    private lateinit var rightArrow: View
    private lateinit var leftArrowClickMargin: View
    private lateinit var rightArrowClickMargin: View

    companion object Factory {
        /**
         * The argument keys used here must match the ones read back in onViewCreated.
         */
        fun newInstance(overlay: Overlay, topMargin: Int, isFirst: Boolean, isLast: Boolean): OverlayFragment {
            val args = Bundle()
            args.putParcelable("OVERLAY_ID", overlay)
            args.putInt("TOP_MARGIN", topMargin)
            args.putBoolean("FIRST", isFirst)
            args.putBoolean("LAST", isLast)
            val fragment = OverlayFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onInnerScrollViewTouch receive events; it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_overlay, container, false).also {
            // Binding here sets the lateinit arrow fields and viewPager before onViewCreated and
            // updateArrowVisibility use them.
            bindViews(it)
        }
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("F_UID", fragmentUid)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let{
            overlay = it.getParcelable("OVERLAY_ID")
            isFirst = it.getBoolean("FIRST")
            isLast = it.getBoolean("LAST")
        }
        if (savedInstanceState != null) {
            fragmentUid = savedInstanceState.getLong("F_UID")
        }
        // With no saved value, a fresh id is taken from the high 64 bits of a random UUID.
        if (fragmentUid == 0L) {
            fragmentUid = UUID.randomUUID().mostSignificantBits
        }
        // Requires the overlay and its overlayImageDbs to be non-null; the !! operators throw
        // otherwise.
        adapter = InnerOverlayPagerAdapter(
            childFragmentManager,
            overlay!!.overlayImageDbs!!,
            fragmentUid,
            overlay!!.position
        )
        viewPager!!.adapter = adapter
        viewPager!!.currentItem = 0
        val size = adapter!!.count
        LogUtils.logDebugForClass(OverlayFragment::class.java, "adapter size: $size")
        viewPager!!.addOnPageChangeListener(this)
        // Sets the arrows for page 0 and starts the delayed fade.
        updateArrowVisibility(0)
    }

    /**
     * When a fade starts, the flag is set. When it ends, the arrow becomes GONE so it no longer
     * draws or takes clicks on itself, though its click-margin view still does.
     */
    private fun createArrowHideListener(view: View) =
            object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animator) {
                    arrowsHidden = true
                }
            }

    fun getCurrentPosition(): Int {
        return viewPager!!.currentItem
    }

    /**
     * With withDelay true, the fade waits arrow_hiding_delay_length ms; otherwise it is posted to
     * run right away. Either way both arrows fade over arrow_hiding_animation_length ms.
     */
    private fun scheduleArrowHide(withDelay: Boolean = false) {
        handler = Handler()
        val workaroundLenght = resources.getInteger(R.integer.arrow_hiding_animation_length).toLong()
        hideArrowsRunnable = Runnable { leftArrow.animate().alpha(0f).setDuration(workaroundLenght).setListener(createArrowHideListener(leftArrow))
            rightArrow.animate().alpha(0f).setDuration(workaroundLenght).setListener(createArrowHideListener(rightArrow)) }
        handler?.removeCallbacks(hideArrowsRunnable)
        when(withDelay) {
            true -> handler?.postDelayed(hideArrowsRunnable, resources.getInteger(R.integer.arrow_hiding_delay_length).toLong())
            else -> handler?.post(hideArrowsRunnable)
        }
    }

    private fun bindViews(view: View) {
        viewPager = view.findViewById(R.id.galleryViewPager)
        leftArrow = view.findViewById(R.id.leftArrow)
        leftArrowClickMargin = view.findViewById(R.id.left_arrow_click_margin)
        rightArrow = view.findViewById(R.id.rightArrow)
        rightArrowClickMargin = view.findViewById(R.id.right_arrow_click_margin)
        leftArrow.setOnClickListener {
            goToPreviousPage()
        }
        leftArrowClickMargin.setOnClickListener {
            goToPreviousPage()
        }
        rightArrow.setOnClickListener {
            goToNextPage()
        }
        rightArrowClickMargin.setOnClickListener {
            goToNextPage()
        }
    }

    /**
     * On page 0, nothing moves; a PREVIOUS event carrying position 0 is posted so a subscriber can
     * handle leaving this overlay.
     */
    private fun goToPreviousPage() {
        val currentPosition = viewPager!!.currentItem
        if (currentPosition == 0) {
            EventBus.getDefault().post(EndOfListEvent(EndOfListEvent.EndType.PREVIOUS, currentPosition))
        } else {
            viewPager!!.setCurrentItem(currentPosition - 1)
        }
    }

    private fun goToNextPage() {
        val currentPosition = viewPager!!.currentItem
        val size = adapter!!.count
        // With 4 pages, item 3 posts a NEXT event carrying 3, while item 1 moves the pager to 2.
        if (currentPosition == size - 1) {
            EventBus.getDefault().post(EndOfListEvent(EndOfListEvent.EndType.NEXT, currentPosition))
        } else {
            viewPager!!.setCurrentItem(currentPosition + 1)
        }
    }

    /**
     * Cancels running fades and any pending hide, re-shows both arrows, then hides only the edge
     * arrows and schedules a new delayed fade. For example, with isFirst true at position 0, the
     * left arrow is GONE and the right one shows until the fade.
     */
    fun updateArrowVisibility(position: Int) {
        LogUtils.logDebugForClass(OverlayFragment::class.java, "checking arrow visibility state")
        /* Prevent any dangling animations canceling */
        leftArrow.clearAnimation()
        leftArrow.animate().cancel()
        rightArrow.clearAnimation()
        rightArrow.animate().cancel()
        hideArrowsRunnable?.let {
            handler?.removeCallbacks(it)
        }
        val size = adapter!!.count
        val lastPageIndex = size - 1
        leftArrow.showWithAlpha()
        rightArrow.showWithAlpha()
        if (isFirst && position == 0) {
            leftArrow.visibility = View.GONE
        }
        if (isLast && position == lastPageIndex) {
            rightArrow.visibility = View.GONE
        }
        scheduleArrowHide(true)
    }

    /**
     * Jumps without animation and returns the index used, so 5 pages give 4.
     */
    fun scrollToLastPage():Int {
        val size = adapter!!.count
        val index = size - 1
        viewPager!!.setCurrentItem(index, false)
        return index
    }

    /**
     * Uses a safe call, so it does nothing while viewPager is null; scrollToFirstPage throws in
     * that case.
     */
    fun scrollToFirstPageIfReady() {
        viewPager?.setCurrentItem(0, false)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Sends only when the activity is a BaseActivity with a non-null firebaseManager. The label
     * lambda joins the reference code, section title and page number.
     */
    fun sendAnalyticsEventAboutInspirationsPage(sectionTitle: String?, pagePosition: Int) {
        (activity as? BaseActivity)?.firebaseManager?.apply {
            sendAnalyticsEvent(R.string.ga_event_category_inspirations,
                R.string.ga_event_action_inspirations_page_viewed,
                {
                    "${inspirationHolder.getReferenceCode()}, Section: $sectionTitle, Page: $pagePosition"
                })
        }
    }

    fun scrollToFirstPage() {
        viewPager!!.setCurrentItem(0, false)
    }

    override fun onPageSelected(position: Int) {
        // Clears the flag so a later marker event can fade the arrows again.
        arrowsHidden = false
        updateArrowVisibility(position)
        val sectionTitle = overlay!!.title
        LogUtils.logDebugForClass(OverlayFragment::class.java, "Current position: $position in overlay: $sectionTitle")
        // The page number sent is the image's own position field plus one, so an image with
        // position 0 is reported as Page: 1.
        sendAnalyticsEventAboutInspirationsPage(overlay!!.title, overlay!!.overlayImageDbs!![position].position + 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the pager to page 0 and detaches this listener before leaving the bus.
        viewPager?.let {
            it.setCurrentItem(0, false)
            it.removeOnPageChangeListener(this)
        }
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on the main thread because it starts view animations; it fades the arrows immediately
     * unless a fade has already begun.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInnerScrollViewTouch(event: InspirationsMarker) {
        if (!arrowsHidden) {
            scheduleArrowHide()
        }
    }
}
