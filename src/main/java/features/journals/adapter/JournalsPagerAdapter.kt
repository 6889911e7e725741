/*
 * Supplies one JournalsFragment per DailyViewModel to a ViewPager. Each fragment gets arguments
 * built from its position, its day model and the two edit flags. Only the current page's fragment
 * is resumed. Fragments created by getItem are tracked by position, so callers can reach a live
 * page through getFragment. The entry is removed when the pager destroys that page.
 */
package features.journals.adapter

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import galsatia.pgs.com.galsatia.features.daily.model.DailyViewModel
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment

class JournalsPagerAdapter(fm: FragmentManager, private val dailyViewModels: List<DailyViewModel>,
                           private val canEdit: Boolean, private val readOnly: Boolean)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = HashMap<Int, JournalsFragment>()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragments.remove(position)
    }

    override fun getCount(): Int {
        return dailyViewModels.size
    }

    fun getFragment(position: Int): JournalsFragment? {
        return fragments[position]
    }

    /**
     * The pager calls this when a page needs a new fragment; it is recorded here so getFragment
     * can find it.
     */
    override fun getItem(position: Int): JournalsFragment {
        val fragment = JournalsFragment()
        fragment.arguments = JournalsFragment.createDailyArgs(position, dailyViewModels[position], canEdit, readOnly)
        fragments[position] = fragment
        return fragment
    }


    override fun toString(): String {
        // Lists each tracked position with its fragment, for logging.
        return "hashMap: [\n${fragments.entries.map { t -> "\n    [${t.key}] - ${t.value}" }}\n]"
    }
}
