/*
 * Pages through a list of Overlay rows, building an OverlayFragment for each with the shared
 * parent position and first/last flags. Behavior 1 resumes only the visible page, and getTitle
 * returns a row's title by position.
 */
package app.inspirations.overlay.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment

class OverlayPagerAdapter(fm: FragmentManager, private val mOverlayRows: List<Overlay>, private val parentPosition: Int):
    FragmentStatePagerAdapter(fm, 1) {

    override fun getCount(): Int {
        return mOverlayRows.size
    }

    override fun getItem(position: Int): Fragment {
        // For 3 rows, position 0 gets first = true and position 2 gets last = true; a single row
        // gets both.
        return OverlayFragment.newInstance(mOverlayRows[position], parentPosition, position == 0, position == mOverlayRows.size -1)
    }

    fun getTitle(position: Int) = mOverlayRows[position].title
}
