/*
 * Shows one pager page per point-of-interest detail item, choosing a web page, PDF or generic
 * detail fragment from the item's fields. resolveType classifies an item and createFragment builds
 * the matching fragment with its arguments bundle, wiring its touches to viewClickListener.
 * setItems swaps the list and issues fresh ids; with getItemId and containsItem this lets
 * FragmentStateAdapter drop fragments of the old list instead of reusing them. Every entry must be
 * a PoiDetailItem, or the cast throws ClassCastException.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.maps.poidetail.DetailFragment
import app.maps.poidetail.PdfFragment
import app.maps.poidetail.WebViewFragment
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapPoiDetailPagerAdapter constructor(
    activity: FragmentActivity,
    list: List<MapDetailItem>
) : FragmentStateAdapter(activity) {

    /**
     * Each fragment's closure reads this property when a touch arrives, so assigning it after
     * pages exist still takes effect; null means touches are not reported.
     */
    var viewClickListener: ((View) -> Unit)? = null

    enum class Type {
        WebView,
        Pdf,
        DetailImage,
        DetailText,
        DetailImageAndText,
        Other,
    }

    var items: List<MapDetailItem.PoiDetailItem> = list.map { it as MapDetailItem.PoiDetailItem }
        private set

    private var nextItemId = 0L

    /**
     * Ids count up from nextItemId, so three items get 0, 1 and 2, and a later setItems with two
     * items gets 3 and 4; no id is ever reused.
     */
    private var itemIds: List<Long> = items.map { nextItemId++ }

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        return when (resolveType(item)) {
            Type.WebView -> WebViewFragment().apply {
                onViewTouch = { view ->
                    viewClickListener?.invoke(view)
                }
                arguments = Bundle()
                    .apply {
                        putString("WEBPAGE_URL_KEY", item.webpageUrl)
                    }
            }
            Type.Pdf -> PdfFragment().apply {
                onViewTouch = { view ->
                    viewClickListener?.invoke(view)
                }
                arguments = Bundle()
                    .apply {
                        putString("FILE_URL_KEY", item.asset?.localPath)
                    }
            }
            else -> DetailFragment().apply {
                onViewTouch = { view ->
                    viewClickListener?.invoke(view)
                }
                arguments = Bundle()
                    .apply {
                        // Keys are put only for non-null values, so DetailFragment receives
                        // neither key when the item has no asset path or description.
                        item.asset?.localPath?.also { putString("FILE_URL_KEY", it) }
                        item.description?.also { putString("DESCRIPTION_KEY", it) }
                    }
            }
        }
    }

    fun setItems(list: List<MapDetailItem>) {
        items = list.map { it as MapDetailItem.PoiDetailItem }
        itemIds = items.map { nextItemId++ }
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = itemIds[position]

    override fun containsItem(itemId: Long): Boolean = itemIds.contains(itemId)

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Checks run in precedence order: a webpage URL wins over a file. A file whose asset type is
     * "POI_IMAGE" is an image, and any other file is a PDF. Without either, the description
     * decides. Example: fileUrl set, asset type "POI_IMAGE", description "Tower" gives
     * DetailImageAndText. createFragment only tells WebView and Pdf apart; every other type gets
     * DetailFragment.
     */
    fun resolveType(item: MapDetailItem.PoiDetailItem): Type {
        return when {
            item.webpageUrl.isNullOrEmpty().not() -> Type.WebView
            item.fileUrl.isNullOrEmpty().not() -> when {
                item.asset?.type == "POI_IMAGE" -> when {
                    item.description.isNullOrEmpty() -> Type.DetailImage
                    else -> Type.DetailImageAndText
                }
                else -> Type.Pdf
            }
            item.description.isNullOrEmpty() -> Type.Other
            else -> Type.DetailText
        }
    }
}
