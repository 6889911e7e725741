/*
 * Supplies one page fragment per DirectoryItem and picks a text, image or video fragment from the
 * item's flags. Each fragment is created without arguments, so only the choice of fragment depends
 * on the item.
 */
package directory.adapter

import androidx.fragment.app.Fragment
import app.navigation.items.DirectoryItem
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryImageFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryTextFragment
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryVideoFragment

/**
 * The behavior value 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
 * only the visible page is resumed.
 */
class DirectoryPagerAdapter(
    fm: FragmentManager,
    private val items: MutableList<DirectoryItem> = mutableListOf()
) : FragmentStatePagerAdapter(fm, 1) {
    override fun getCount(): Int = items.size


    /**
     * An item with a video gets a video page. With only an image, detail items get an image page
     * and other items get a text page. With neither, the item gets a text page.
     */
    override fun getItem(position: Int): Fragment {
        return items[position].run {
            when {
                !hasVideo && !hasImage -> DirectoryTextFragment.newInstance()
                !hasVideo && hasImage -> when {
                    isDetail -> DirectoryImageFragment.newInstance()
                    else -> DirectoryTextFragment.newInstance()
                }

                else -> DirectoryVideoFragment.create()
            }
        }

    }

    /**
     * -2 is POSITION_NONE, so after setItems every existing page is dropped and rebuilt through
     * getItem instead of being kept at its old position.
     */
    override fun getItemPosition(obj: Any): Int = -2
    fun setItems(items: List<DirectoryItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
