/*
 * Turns one overlay's list of OverlayInner entries into swipeable pages, creating a new
 * OverlayInnerFragment for each position. Only position 0 is flagged as first, so only that page
 * loads the operator logo. Behavior 1 resumes only the current page.
 */
package app.inspirations.overlay.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.inspirations.di.fragment.OverlayInnerFragment
import androidx.fragment.app.FragmentStatePagerAdapter
import galsatia.pgs.com.galsatia.features.inspirations.model.OverlayInner

class InnerOverlayPagerAdapter(fm: FragmentManager, private val mOverlayInners: List<OverlayInner>, private val uid: Long, private val parentPosition: Int): FragmentStatePagerAdapter(fm, 1) {

    override fun getCount(): Int {
        return mOverlayInners.size
    }

    override fun getItem(position: Int): Fragment {
        return OverlayInnerFragment.newInstance(mOverlayInners[position], uid, position == 0, parentPosition)
    }
}
