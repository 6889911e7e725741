/*
 * Shows one page of an inspiration overlay: a background image, a scrollable description and, on
 * the first page only, the operator logo from the injected inspiration holder. newInstance packs
 * the page data into arguments. onCreateView reads the first-page flag, then bindViews finds the
 * views, starts the logo load, schedules the spacer sizing and attaches the shared touch listener.
 * onViewCreated then reads the OverlayInner and binds the description and background, so it relies
 * on every view field already being set. Any touch on the scroll view posts an InspirationsMarker
 * on the default EventBus.
 */
package app.inspirations.di.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.cache.itinerary.InspirationHolder
import app.inspirations.model.InspirationsMarker
import app.ui.viewutils.HtmlHelper
import app.ui.viewutils.setTextWithClickableUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.galsatia.apps.redmountain.R
import dagger.android.support.DaggerFragment
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.inspirations.model.OverlayInner
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class OverlayInnerFragment : DaggerFragment() {

    /**
     * Set in onViewCreated from the "INNER" argument; if that argument is absent, the read in
     * bindDescription's call throws UninitializedPropertyAccessException.
     */
    private lateinit var currentOverlayInner: OverlayInner

    private lateinit var logoImageView: ImageView
    private lateinit var scrollView: ScrollView
    private lateinit var backgroundImageView: ImageView
    private lateinit var descriptionTextView: TextView
    /**
     * True only for the page built for position 0 by InnerOverlayPagerAdapter; it decides whether
     * the logo is loaded.
     */
    private var firstElement = false
    private lateinit var initialSpace: View
    private lateinit var contactEmptySpace: View
    private lateinit var bottomFadeGradientView: View
    private lateinit var descriptionContainerView: View
    private lateinit var toolbarTopEmptySpace: View
    private lateinit var contactButtonGradientView: View

    /**
     * Injected by DaggerFragment before the view is created; read only on the first page, where
     * its inspiration must be non-null or the !! throws.
     */
    @Inject lateinit var inspirationHolder: InspirationHolder

    companion object Factory {
        /**
         * The argument keys written here must match the ones read in onCreateView and
         * onViewCreated.
         */
        fun newInstance(overlayInner: OverlayInner, uid: Long, firstElement: Boolean, parentPosition: Int): OverlayInnerFragment {
            val args = Bundle().apply {
                putParcelable("INNER", overlayInner)
                putLong("UID", uid)
                putBoolean("FIRST_ELEMENT_EXTRA_KEY", firstElement)
                putInt("PARENT_POSITION_KEY", parentPosition)
            }

            return OverlayInnerFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_overlay_inner, container, false)

        val arguments = requireArguments()
        // Read before bindViews because bindViews branches on it.
        firstElement = arguments.getBoolean("FIRST_ELEMENT_EXTRA_KEY", false)
        bindViews(view)

        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindViews(view: View) {
        backgroundImageView = view.findViewById(R.id.backgroundImage)
        descriptionTextView = view.findViewById(R.id.description)
        val innerRoot = view.findViewById<RelativeLayout>(R.id.innerRoot)
        initialSpace = view.findViewById(R.id.initial_space)
        scrollView = view.findViewById(R.id.scroll_view)
        logoImageView = view.findViewById(R.id.logoHolder)
        val leftClickMargin = view.findViewById<FrameLayout>(R.id.leftClickMargin)
        val rightClickMargin = view.findViewById<FrameLayout>(R.id.rightClickMargin)
        contactEmptySpace = view.findViewById(R.id.contact_empty_space)
        bottomFadeGradientView = view.findViewById(R.id.insp_bottom_fade_gradient_view)
        descriptionContainerView = view.findViewById(R.id.insp_description_container_view)
        toolbarTopEmptySpace = view.findViewById(R.id.insp_toolbar_top_empty_space)
        contactButtonGradientView = view.findViewById(R.id.contact_button_gradient_view)

        if (firstElement) {
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()

            Glide.with(this)
                    .load(inspirationHolder.inspiration!!.operatorLogo)
                    .apply(options)
                    .listener(object : RequestListener<Drawable> {
                        // At most one retry: the second request reads only from Glide's cache,
                        // goes into the same target and has no listener, so a second failure ends
                        // there.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            if (target == null) {
                                return false
                            }

                            // Retry the failed load with other options once this callback has returned.
                            Handler().post {
                                // If the fragment has been detached by the time the posted block
                                // runs, context is null and the retry is skipped.
                                context?.let {
                                    val dContext = it
                                    val cacheOptions = RequestOptions().onlyRetrieveFromCache(true)
                                    Glide.with(dContext).load(model).apply(cacheOptions).into(target)
                                }
                            }

                            // Returning true tells Glide the failure is handled, so the target's
                            // own failure handling is not run.
                            return true
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // Returning false lets Glide put the drawable into logoImageView as
                            // usual.
                            return false
                        }
                    })
                    .into(logoImageView)
        }

        // Must run after the view lookups above, since the layout callback reads several of those
        // fields.
        sizeInitialSpace()
        // One listener instance is shared by every page; it returns false, so the ScrollView still
        // scrolls.
        scrollView.setOnTouchListener(ContentTouchListener.instance)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            (it.getParcelable("INNER") as OverlayInner?)?.let {
                currentOverlayInner = it
            }
            val uid = it.getLong("UID")
            val parentPosition = it.getInt("PARENT_POSITION_KEY")
        }

        bindDescription(currentOverlayInner.description)
        // No background request is made when imagePath is null; failures are only logged by
        // ImageLoadLogger.
        currentOverlayInner.imagePath?.let {
            val options = RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)

            Glide.with(this)
                    .load(it)
                    .apply(options)
                    .listener(ImageLoadLogger())
                    .into(backgroundImageView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Measured heights are only valid after layout, so the spacer is sized in the first global
     * layout callback. The listener passes itself to HtmlHelper.removeLayoutListener first,
     * because setting new layout params below triggers another layout pass.
     */
    fun sizeInitialSpace() {
        initialSpace.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                HtmlHelper.removeLayoutListener(initialSpace, this)

                val scrollHeight = scrollView.measuredHeight
                val logoHeight = logoImageView.measuredHeight
                val toolbarHeight = toolbarTopEmptySpace.measuredHeight
                // Bottom inset: 128dp on tablets, 64dp otherwise.
                val insetHeight = if (resources.getBoolean(R.bool.isTablet)) {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, resources.displayMetrics)
                } else {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, resources.displayMetrics)
                }
                // The spacer fills what is left of the scroll height so the description starts
                // near the bottom. Example: scroll 2000px, logo 300px, toolbar 150px, phone inset
                // 64dp at density 2.625 = 168px gives 2000 - 300 - 150 - 168 = 1382px. toInt
                // truncates any fractional inset.
                val initialHeight = scrollHeight - logoHeight - toolbarHeight - insetHeight.toInt()
                // Replaces the params with LinearLayout.LayoutParams, so initialSpace's parent
                // must be a LinearLayout.
                initialSpace.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initialHeight)
            }
        })
    }

    /**
     * A null or empty description collapses the text area and fade, makes both spacers transparent
     * and shows the contact-button gradient instead. Otherwise the text goes to
     * setTextWithClickableUrl. The non-empty branch sets no visibility, so it keeps whatever the
     * layout declares.
     */
    fun bindDescription(description: String?) {
        when {
            description.isNullOrEmpty() -> {
                descriptionContainerView.visibility = View.GONE
                bottomFadeGradientView.visibility = View.GONE
                // requireContext throws when detached; this runs from onViewCreated, while the
                // fragment is attached.
                initialSpace.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
                contactEmptySpace.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
                contactButtonGradientView.visibility = View.VISIBLE
            }

            else -> descriptionTextView.setTextWithClickableUrl(description)
        }
    }

    /**
     * Every touch event, whether down, move or up, posts a fresh InspirationsMarker. Returning
     * false leaves the event to the view's own handling.
     */
    class ContentTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            org.greenrobot.eventbus.EventBus.getDefault().post(InspirationsMarker())
            return false
        }

        companion object {
            /**
             * Holds no state, so this one instance is attached to every page's ScrollView.
             */
            @JvmField val instance = ContentTouchListener()
        }
    }

    /**
     * Records each failed background load with its model through LogUtils. Both callbacks return
     * false, so Glide's normal handling of the target still runs.
     */
    private class ImageLoadLogger: RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) = false

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            LogUtils.logException(java.lang.Exception("Glide: Inner image error mode: $model"))
            return false
        }
    }
}
