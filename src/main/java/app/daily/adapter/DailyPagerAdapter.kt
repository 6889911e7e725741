/*
 * Feeds a ViewPager2 one DailyFragment per day view model in a fixed list, all sharing one compact
 * flag; the page count is the list size.
 */
package app.daily.adapter

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment

internal class DailyPagerAdapter(
    activity: FragmentActivity,
    private val dailyViewModels: List<DailyViewModel>,
    private val isCompact: Boolean) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = dailyViewModels.size

    override fun createFragment(position: Int): DailyFragment =
        DailyFragment.newInstance(dailyViewModels[position], isCompact)

    /**
     * Indexes the same list as createFragment, so it throws for any position outside 0 until size.
     */
    fun getDailyViewModel(position: Int): DailyViewModel = dailyViewModels[position]
}
