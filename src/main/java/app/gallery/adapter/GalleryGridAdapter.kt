/*
 * Shows gallery pictures as grid cells, loading each image from its local path with Glide, and
 * reports a tapped picture to the GalleryViewModel given to the constructor.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemGalleryGridItemBinding
import com.bumptech.glide.Glide
import galsatia.pgs.com.galsatia.features.gallery.model.GalleryViewModel
import galsatia.pgs.com.galsatia.model.common.GalleryPicture

class GalleryGridAdapter(
        private val viewModel: GalleryViewModel
) : RecyclerView.Adapter<GalleryGridAdapter.GalleryGridViewHolder>() {

    private val pictures = mutableListOf<GalleryPicture>()

    override fun onBindViewHolder(holder: GalleryGridViewHolder, position: Int) {
        holder.bind(pictures[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryGridViewHolder {
        val binding = ItemGalleryGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GalleryGridViewHolder(binding)
    }

    /**
     * Replaces the whole content with a copy of the given list and redraws every cell.
     */
    fun setPictures(pictures: List<GalleryPicture>) {
        this.pictures.clear()
        this.pictures.addAll(pictures)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return pictures.size
    }

    inner class GalleryGridViewHolder(private val binding: ItemGalleryGridItemBinding) :
            RecyclerView.ViewHolder(binding.root) {
        fun bind(picture: GalleryPicture) {
            Glide.with(binding.root)
                    .load(picture.localPath)
                    .into(binding.galleryGridImage)
            // Set again on each bind, so a recycled cell reports the picture it shows now, not the
            // one it was first bound to.
            itemView.setOnClickListener {
                viewModel.onPictureClick(picture)
            }
        }
    }
}
