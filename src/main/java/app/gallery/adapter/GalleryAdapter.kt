/*
 * Binds a list of gallery pictures to item views, loading each image from its local path with
 * Glide and showing its headline in an optional description view. In the default mode the
 * description also gets a fixed bottom sheet peek height; the flag passed to the constructor turns
 * this off.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemGalleryPictureBinding
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

class GalleryAdapter(
        private val bottomSheetMode: Boolean = false
) : RecyclerView.Adapter<GalleryAdapter.GalleryPictureViewHolder>() {

    private val pictures = mutableListOf<GalleryPicture>()

    /**
     * Return a specific picture from the adapter set.
     */
    fun getPicture(i: Int): GalleryPicture {
        return pictures[i]
    }

    fun isBottomSheetMode(): Boolean {
        return bottomSheetMode
    }

    override fun onBindViewHolder(holder: GalleryPictureViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryPictureViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemGalleryPictureBinding.inflate(inflater, parent, false)
        return GalleryPictureViewHolder(binding)
    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the adapter
     * until setPictures is called again.
     */
    fun setPictures(pictures: List<GalleryPicture>) {
        this.pictures.clear()
        this.pictures.addAll(pictures)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return pictures.size
    }

    inner class GalleryPictureViewHolder(private val binding: ItemGalleryPictureBinding) :
            RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val picture = getPicture(position)
            Glide.with(binding.root)
                    .load(picture.localPath)
                    .into(binding.galleryImage)

            // The description view is not present in every layout variant
            binding.galleryDescription?.let { description ->
                if (isBottomSheetMode().not()) {
                    // In this mode the description must sit in a CoordinatorLayout with a bottom
                    // sheet behavior, or BottomSheetBehavior.from throws.
                    BottomSheetBehavior.from(description).peekHeight = description.resources
                            .getDimensionPixelSize(R.dimen.gallery_view_bottom_sheet_peek_height)
                }
                // A null or empty headline hides the description completely instead of leaving an
                // empty gap.
                description.visibility = if (picture.headline.isNullOrEmpty()) View.GONE else View.VISIBLE
                description.text = picture.headline
            }
        }
    }
}
