/*
 * Binds the gallery_view layout to typed references. The references are a ViewPager2 and, on each
 * side, an arrow image and a clickable area. inflate builds the tree and defers to bind. bind
 * resolves the five children by id and either returns a binding holding them with the root
 * FrameLayout, or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.galsatia.apps.redmountain.R;

/**
 * Fields are final and set only through the constructor, so one instance always describes one
 * inflated tree.
 */
public final class GalleryViewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final ImageView galleryLeftArrow;

    @NonNull
    public final FrameLayout galleryLeftClickArea;

    @NonNull
    public final ImageView galleryRightArrow;

    @NonNull
    public final FrameLayout galleryRightClickArea;

    @NonNull
    public final ViewPager2 galleryViewPager;

    /**
     * No checks are made here; bind null-checks each view before calling.
     */
    public GalleryViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView galleryLeftArrow,
        @NonNull FrameLayout galleryLeftClickArea, @NonNull ImageView galleryRightArrow,
        @NonNull FrameLayout galleryRightClickArea, @NonNull ViewPager2 galleryViewPager) {
        this.rootView = rootView;
        this.galleryLeftArrow = galleryLeftArrow;
        this.galleryLeftClickArea = galleryLeftClickArea;
        this.galleryRightArrow = galleryRightArrow;
        this.galleryRightClickArea = galleryRightClickArea;
        this.galleryViewPager = galleryViewPager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GalleryViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater size the root for that parent without
        // attaching it. Attaching, if asked, is done on the next lines.
        View root = inflater.inflate(R.layout.gallery_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GalleryViewBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        // The lookups run in field order: left arrow, left area, right arrow, right area, pager.
        // The first null breaks out of the block with id naming that view, and later views are not
        // looked up.
        missingId: {
            id = R.id.galleryLeftArrow;
            ImageView galleryLeftArrow = (ImageView) rootView.findViewById(id);
            if (galleryLeftArrow == null) {
                break missingId;
            }

            id = R.id.galleryLeftClickArea;
            FrameLayout galleryLeftClickArea = (FrameLayout) rootView.findViewById(id);
            if (galleryLeftClickArea == null) {
                break missingId;
            }

            id = R.id.galleryRightArrow;
            ImageView galleryRightArrow = (ImageView) rootView.findViewById(id);
            if (galleryRightArrow == null) {
                break missingId;
            }

            id = R.id.galleryRightClickArea;
            FrameLayout galleryRightClickArea = (FrameLayout) rootView.findViewById(id);
            if (galleryRightClickArea == null) {
                break missingId;
            }

            id = R.id.galleryViewPager;
            // A wrong view class for an id throws ClassCastException at the cast, not the
            // missing-view error.
            ViewPager2 galleryViewPager = (ViewPager2) rootView.findViewById(id);
            if (galleryViewPager == null) {
                break missingId;
            }

            return new GalleryViewBinding((FrameLayout) rootView, galleryLeftArrow,
                galleryLeftClickArea, galleryRightArrow, galleryRightClickArea, galleryViewPager);
        }
        // Reached only by a break, so id always holds the id of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
