/*
 * A paged gallery with left and right arrows and tap areas on either side, built around a
 * ViewPager2 inflated from GalleryViewBinding. A page-change callback decides which arrows to show
 * from the selected position and the adapter's item count, so the arrows follow both swipes and
 * taps. The tap areas move the pager one page with animation and then notify onArrowClickListener.
 * Callers supply either a fragment or a RecyclerView adapter, and the arrow logic reads whichever
 * is set at callback time.
 */
package galsatia.pgs.com.galsatia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.GalleryViewBinding
import app.gallery.adapter.GalleryAdapter
import app.ui.viewutils.hideArrows
import app.ui.viewutils.showWithAlpha

class GalleryView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Inflated with attach set to true, so the binding's views become children of this
     * FrameLayout.
     */
    private val binding: GalleryViewBinding = GalleryViewBinding.inflate(LayoutInflater.from(context), this, true)

    var onArrowClickListener: (() -> Unit)? = null

    var currentItem: Int
        get() = binding.galleryViewPager.currentItem
        set(value) {
            // Jumps without animation, unlike the arrow taps.
            binding.galleryViewPager.setCurrentItem(value, false)
        }

    init {
        setupListeners()
    }

    private fun setupListeners() {
        binding.galleryViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.galleryViewPager.adapter?.let {
                    // With zero or one item the arrows are left exactly as they were.
                    if (it.itemCount < 2) return

                    when {
                        // The first page has nothing to its left, so only the right arrow shows.
                        position < 1 -> {
                            binding.galleryLeftArrow.isVisible = false
                            binding.galleryRightArrow.showWithAlpha()
                        }

                        // For example, with 3 items position 2 is the last page, so the right
                        // arrow is hidden.
                        position >= it.itemCount - 1 -> {
                            binding.galleryRightArrow.isVisible = false
                            binding.galleryLeftArrow.showWithAlpha()
                        }

                        else -> {
                            binding.galleryLeftArrow.showWithAlpha()
                            binding.galleryRightArrow.showWithAlpha()
                        }
                    }

                    // Runs after every visibility change above, whichever branch was taken.
                    hideArrows(binding.galleryLeftArrow, binding.galleryRightArrow)
                }
            }
        })

        binding.galleryLeftClickArea.setOnClickListener {
            binding.galleryViewPager.setCurrentItem(binding.galleryViewPager.currentItem - 1, true)
            // The listener fires even when the pager is already on the first or last page.
            onArrowClickListener?.invoke()
        }

        binding.galleryRightClickArea.setOnClickListener {
            binding.galleryViewPager.setCurrentItem(binding.galleryViewPager.currentItem + 1, true)
            onArrowClickListener?.invoke()
        }
    }

    fun setAdapter(adapter: FragmentStateAdapter) {
        binding.galleryViewPager.adapter = adapter
    }

    /**
     * Assigns to the same pager as the fragment overload, so whichever overload was called last
     * wins.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<GalleryAdapter.GalleryPictureViewHolder>) {
        binding.galleryViewPager.adapter = adapter
    }
}
