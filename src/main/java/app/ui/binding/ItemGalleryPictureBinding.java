/*
 * Binds the item_gallery_picture layout to an image view and a description text view under a
 * CoordinatorLayout root. inflate builds the tree and calls bind. bind requires the image but
 * accepts a missing description, storing null for it, so only the image can cause the missing-view
 * exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ItemGalleryPictureBinding implements ViewBinding {
    @NonNull
    public final CoordinatorLayout rootView;

    /**
     * Null when the inflated layout has no galleryDescription view, so callers must check it
     * before use.
     */
    @Nullable
    public final TextView galleryDescription;

    @NonNull
    public final ImageView galleryImage;

    public ItemGalleryPictureBinding(@NonNull CoordinatorLayout rootView,
        @Nullable TextView galleryDescription, @NonNull ImageView galleryImage) {
        this.rootView = rootView;
        this.galleryDescription = galleryDescription;
        this.galleryImage = galleryImage;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGalleryPictureBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_gallery_picture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGalleryPictureBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        missingId: {
            // The description view is optional and may be null.
            TextView galleryDescription = (TextView) rootView.findViewById(R.id.galleryDescription);

            // The image is required: if it is absent, the block breaks and the exception names
            // galleryImage.
            id = R.id.galleryImage;
            ImageView galleryImage = (ImageView) rootView.findViewById(id);
            if (galleryImage == null) {
                break missingId;
            }

            // Reached once the image is found, whether or not the description was.
            return new ItemGalleryPictureBinding((CoordinatorLayout) rootView, galleryDescription,
                galleryImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only a missing galleryImage can lead here, since the description lookup never breaks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
