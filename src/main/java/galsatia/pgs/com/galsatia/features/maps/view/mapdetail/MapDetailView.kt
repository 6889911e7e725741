/*
 * Shows map detail items in a bottom sheet whose ViewPager2 runs in one of two modes: points of
 * interest or nested location items, each with its own adapter. showPoiItems and showNestingItems
 * install or refresh the adapter for a mode. selectItem or scrollToItemId then picks the page, the
 * arrow and gradient visibility, and the sheet's peek height for that item. Swiping is disabled,
 * and the arrows only pass the neighbouring item to a caller callback without moving the pager.
 * Bottom sheet state changes and page clicks resize the inner scrolling view to fit below the
 * image or gallery.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.GalleryView
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The full display height; the peek heights in scrollToItemId are whole tenths of it.
     */
    private val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Selects which adapter's list navigateItem and scrollToItemId read. Anything other than Poi,
     * including the initial None, is treated as Nesting.
     */
    private var mode = Mode.None

    init {
        inflate(context, R.layout.map_detail_view, this)
    }

    /**
     * The last view a page reported through its adapter's click listener. setupScroll prefers it
     * over looking up nestedScrollView in the layout.
     */
    private var scrollView: View? = null

    /**
     * Both adapters are assigned only by showPoiItems or showNestingItems. Reading one before
     * that, for example scrollToItemId in Poi mode first, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var poiPagerAdapter: MapPoiDetailPagerAdapter
    private lateinit var nestingPagerAdapter: MapNestingDetailPagerAdapter

    enum class Mode { Poi, Nesting, None }

    fun setTopBarColor(color: Int) {
        // current resolves a state-based drawable to the one now shown, and SRC_IN recolours it
        // while keeping its shape's alpha.
        val background = findViewById<View>(R.id.card_top_bar_shape).background.current
        background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Sets the scroll view's height to the pager's visible height minus the image or gallery
     * height. For example, a 1200 px pager and a 500 px image give bottom = top + 700. When
     * setZero is true it also returns the view to its start.
     */
    private fun setupScroll(setZero: Boolean) {
        val scroll = scrollView ?: findViewById<View>(R.id.nestedScrollView)
        if (scroll != null) {
            val viewPagerRect = Rect().apply { findViewById<ViewPager2>(R.id.map_detail_pager).getLocalVisibleRect(this) }
            val scrollBounds = Rect().apply { scroll.getLocalVisibleRect(this) }
            val image = findViewById<ImageView>(R.id.poi_detail_image)
            val itineraryGallery = findViewById<GalleryView>(R.id.nested_itinerary_view_images)
            // Whichever of the image or the gallery is shown takes its visible height from the pager
            val imageRect = Rect().apply {
                image?.getLocalVisibleRect(this)
                // When both views are found, the gallery's rect overwrites the image's, so only
                // the gallery's height is subtracted.
                itineraryGallery?.getLocalVisibleRect(this)
            }
            val visibleHeight = viewPagerRect.height() - imageRect.height()
            // The bottom is assigned directly on the view rather than through layout params.
            if (scroll.bottom != scroll.top + visibleHeight) scroll.bottom = scroll.top + visibleHeight
            if (setZero) {
                // A PDFView is reset by jumping to page 0 instead of scrolling by pixels.
                if (scroll is PDFView) {
                    scroll.jumpTo(0)
                } else {
                    scroll.scrollTo(0, 0)
                }
            }
        }
    }

    /**
     * Looks up the item at currentItem ± 1 in the current mode's list. getOrNull makes going past
     * either end a no-op; for example, going back from page 0 asks for index -1, gets null and
     * fires no callback. The pager itself is not moved here.
     */
    private fun navigateItem(forward: Boolean, doOnArrowClick: (MapDetailItem) -> Unit) {
        ((if (mode == Mode.Poi) {
            poiPagerAdapter.items
        } else {
            nestingPagerAdapter.items
        }).getOrNull(if (forward) findViewById<ViewPager2>(R.id.map_detail_pager).currentItem + 1 else findViewById<ViewPager2>(R.id.map_detail_pager).currentItem - 1))?.let {
            doOnArrowClick(it)
        }
    }

    fun setClickListeners(
        doOnArrowClick: (MapDetailItem) -> Unit,
        doOnButtonClick: (MapDetailItem) -> Unit
    ) {
        // With swiping off, pages change only through setCurrentItem in scrollToItemId.
        findViewById<ViewPager2>(R.id.map_detail_pager).isUserInputEnabled = false
        findViewById<ImageView>(R.id.map_detail_next).setOnClickListener {
            navigateItem(true, doOnArrowClick)
        }
        findViewById<ImageView>(R.id.map_detail_previous).setOnClickListener {
            navigateItem(false, doOnArrowClick)
        }
        findViewById<TextView>(R.id.map_detail_button).setOnClickListener {
            // The button is shown only in Nesting mode (see setMode), so it reads the nesting
            // list.
            nestingPagerAdapter.items.getOrNull(findViewById<ViewPager2>(R.id.map_detail_pager).currentItem)?.let {
                doOnButtonClick(it)
            }
        }
    }

    /**
     * Each call adds another callback. Collapsed and expanded states report whether the sheet is
     * expanded and resize the scroll view reset to its top, while hidden calls hide.
     */
    fun setBottomSheetCallbacks(hide: () -> Unit, offsetReached: (Boolean) -> Unit) {
        BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> Unit
                    BottomSheetBehavior.STATE_SETTLING -> Unit
                    BottomSheetBehavior.STATE_HIDDEN -> hide()
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> Unit
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        offsetReached(false)
                        setupScroll(true)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        offsetReached(true)
                        setupScroll(true)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

        })
    }

    fun showNestingItems(
        activity: FragmentActivity,
        items: List<MapDetailItem.LocationItem>
    ) {
        // A new adapter is built when the pager has none or holds the POI adapter; otherwise the
        // existing nesting adapter receives the new list.
        setMode(Mode.Nesting)
        if (findViewById<ViewPager2>(R.id.map_detail_pager).adapter == null || findViewById<ViewPager2>(R.id.map_detail_pager).adapter is MapPoiDetailPagerAdapter) {
            findViewById<ViewPager2>(R.id.map_detail_pager).adapter = MapNestingDetailPagerAdapter(activity, items).also {
                nestingPagerAdapter = it
                // A page reporting its scrolling view makes it the target of setupScroll, resized
                // without resetting its position.
                nestingPagerAdapter.clickListener = { view ->
                    this.scrollView = view
                    setupScroll(false)
                }
            }
        } else {
            nestingPagerAdapter.setItems(items)
        }
    }

    fun showPoiItems(
        activity: FragmentActivity,
        items: List<MapDetailItem.PoiDetailItem>
    ) {
        setMode(Mode.Poi)
        // Mirrors showNestingItems: replaces a missing or nesting adapter, and otherwise updates
        // the POI list in place.
        if (findViewById<ViewPager2>(R.id.map_detail_pager).adapter == null || findViewById<ViewPager2>(R.id.map_detail_pager).adapter is MapNestingDetailPagerAdapter) {
            findViewById<ViewPager2>(R.id.map_detail_pager).adapter = MapPoiDetailPagerAdapter(activity, items).also {
                poiPagerAdapter = it
                poiPagerAdapter.viewClickListener = { view ->
                    this.scrollView = view
                    setupScroll(false)
                }
            }
        } else {
            poiPagerAdapter.setItems(items)
        }
    }

    /**
     * Setting STATE_HIDDEN also triggers the hide callback from setBottomSheetCallbacks, if one
     * was registered.
     */
    fun setDetailVisible(visible: Boolean, callback: (Boolean) -> Unit) {
        visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).state = BottomSheetBehavior.STATE_HIDDEN
        }
        callback(visible)
    }

    /**
     * Reinstalls the adapter that matches the mode, since show*Items may have swapped it, then
     * finds the item by id. Returns -1 without touching the pager when no item matches; otherwise
     * it returns the peek height it applied.
     */
    fun scrollToItemId(id: Int): Int {
        val itemList = if (this.mode == Mode.Poi) {
            if (findViewById<ViewPager2>(R.id.map_detail_pager).adapter is MapNestingDetailPagerAdapter) {
                findViewById<ViewPager2>(R.id.map_detail_pager).adapter = poiPagerAdapter
            }
            poiPagerAdapter.items
        } else {
            if (findViewById<ViewPager2>(R.id.map_detail_pager).adapter is MapPoiDetailPagerAdapter) {
                findViewById<ViewPager2>(R.id.map_detail_pager).adapter = nestingPagerAdapter
            }
            nestingPagerAdapter.items
        }
        val position = itemList.indexOfFirst { it.id.toInt() == id }
        if (position < 0) return -1
        findViewById<ViewPager2>(R.id.map_detail_pager).setCurrentItem(position, false)
        // The previous arrow is hidden on the first page, and the next arrow is hidden on the last
        // page.
        findViewById<ImageView>(R.id.map_detail_previous).visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
        val peekHeight = if (mode == Mode.Poi) {
            findViewById<ImageView>(R.id.map_detail_next).visibility = if (position + 1 >= poiPagerAdapter.itemCount) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            val data = poiPagerAdapter.resolveType(poiPagerAdapter.items[position])
            // The gradient appears only over scrollable web or PDF content.
            findViewById<View>(R.id.map_detail_bottom_gradient).visibility = when (data) {
                MapPoiDetailPagerAdapter.Type.WebView,
                MapPoiDetailPagerAdapter.Type.Pdf -> View.VISIBLE
                else -> View.GONE
            }
            when (data) {
                // Integer division comes first. A 2000 px screen gives 200 * 7 = 1400, and a 1999
                // px screen gives 199 * 7 = 1393.
                MapPoiDetailPagerAdapter.Type.WebView, MapPoiDetailPagerAdapter.Type.Pdf, MapPoiDetailPagerAdapter.Type.DetailImageAndText -> screenHeight / 10 * 7
                MapPoiDetailPagerAdapter.Type.DetailImage -> screenHeight / 10 * 4
                MapPoiDetailPagerAdapter.Type.DetailText -> screenHeight / 10 * 3
                else -> 0
            }
        } else {
            findViewById<ImageView>(R.id.map_detail_next).visibility = if (position + 1 >= nestingPagerAdapter.itemCount) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            // Nesting pages always get the gradient and seven tenths of the screen.
            findViewById<View>(R.id.map_detail_bottom_gradient).visibility = View.VISIBLE
            screenHeight / 10 * 7
        }
        BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.map_detail_bottom_sheet)).peekHeight = peekHeight
        // A peek height of 0, from any POI type not listed above, hides the sheet completely.
        findViewById<LinearLayout>(R.id.map_detail_bottom_sheet).visibility =
            if (peekHeight <= 0) View.GONE else View.VISIBLE
        return peekHeight
    }

    /**
     * A PoiDetailItem switches to Poi mode and any other item to Nesting mode. The result is
     * scrollToItemId's: -1 or the peek height.
     */
    fun selectItem(item: MapDetailItem): Int {
        if (item is MapDetailItem.PoiDetailItem) {
            setMode(Mode.Poi)
        } else {
            setMode(Mode.Nesting)
        }
        return scrollToItemId(item.id.toInt())
    }

    /**
     * The name shows only in Poi mode and the button only in Nesting mode, so None hides both.
     */
    fun setMode(mode: Mode) {
        this.mode = mode
        findViewById<TextView>(R.id.map_detail_name).visibility = if (mode == Mode.Poi) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<TextView>(R.id.map_detail_button).visibility = if (mode == Mode.Nesting) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
