/*
 * Pages a ViewPager2 with one DailyActivitiesListFragment per map entry; each fragment receives
 * only its page position, not the map's lists. updateItems swaps in a new map and redraws every
 * page.
 */
package app.directories.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.navigation.items.DailyActivityItem
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListFragment

internal class DailyActivitiesAdapter(
        activity: FragmentActivity,
        private val itemsMap: MutableMap<Int,List<DailyActivityItem>> = mutableMapOf()
): FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = itemsMap.count()

    override fun createFragment(position: Int): Fragment =
            DailyActivitiesListFragment.newInstance(position)

    /**
     * An empty map leaves the pager with zero pages.
     */
    fun updateItems(items: HashMap<Int, List<DailyActivityItem>>) {
        itemsMap.clear()
        itemsMap.putAll(items)
        notifyDataSetChanged()
    }
}
