/*
 * Binds the item_gallery_grid_item layout to its single ImageView under a ConstraintLayout root.
 * inflate creates the tree and calls bind. bind looks the image up by id and wraps it with the
 * root, or throws if it is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ItemGalleryGridItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView galleryGridImage;

    public ItemGalleryGridItemBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView galleryGridImage) {
        this.rootView = rootView;
        this.galleryGridImage = galleryGridImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGalleryGridItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with parent but without attaching applies that parent's layout params;
        // attachToParent then decides whether addView runs.
        View root = inflater.inflate(R.layout.item_gallery_grid_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGalleryGridItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        // Only one id is checked, so the exception, if thrown, always names gallery_grid_image.
        missingId: {
            id = R.id.gallery_grid_image;
            ImageView galleryGridImage = (ImageView) rootView.findViewById(id);
            if (galleryGridImage == null) {
                break missingId;
            }

            // A root other than ConstraintLayout fails this cast with ClassCastException.
            return new ItemGalleryGridItemBinding((ConstraintLayout) rootView, galleryGridImage);
        }
        // Reached only when the image lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
