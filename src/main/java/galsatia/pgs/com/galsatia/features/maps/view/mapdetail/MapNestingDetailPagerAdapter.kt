/*
 * Pages LocationItems, creating one NestedItineraryFragment per item with the item passed in its
 * arguments. Each list, initial or from setItems, gets fresh ids from an ever-growing counter.
 * This makes FragmentStateAdapter treat every page as new after a change. View clicks from the
 * fragments are forwarded to clickListener.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem

class MapNestingDetailPagerAdapter(
    activity: FragmentActivity,
    list: List<MapDetailItem>
) : FragmentStateAdapter(activity) {

    var clickListener: ((View) -> Unit)? = null

    /**
     * Every element is cast, so a non-LocationItem in the list throws ClassCastException.
     */
    private var locationItems: List<MapDetailItem.LocationItem> =
        list.map { it as MapDetailItem.LocationItem }

    private var nextItemId = 0L

    /**
     * For example, three initial items get ids 0, 1 and 2, and a later setItems with two items
     * gives them 3 and 4.
     */
    private var itemIds: List<Long> = locationItems.map { nextItemId++ }

    val items: List<MapDetailItem.LocationItem>
        get() = locationItems

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = itemIds[position]

    /**
     * This must agree with getItemId so that fragments for replaced ids are recognised as stale
     * and removed.
     */
    override fun containsItem(itemId: Long): Boolean = itemIds.contains(itemId)

    override fun createFragment(position: Int): Fragment {
        val item = items[position]
        return NestedItineraryFragment().apply {
            // clickListener is read at click time, so a listener assigned after the fragment was
            // created still receives clicks.
            viewClickListener = { view ->
                clickListener?.invoke(view)
            }
            arguments = Bundle().apply {
                putParcelable("NESTED_ITINERARY_ARGS", item)
            }
        }
    }

    fun setItems(list: List<MapDetailItem>) {
        this.locationItems = list.map { it as MapDetailItem.LocationItem }
        this.itemIds = locationItems.map { nextItemId++ }
        notifyDataSetChanged()
    }
}
