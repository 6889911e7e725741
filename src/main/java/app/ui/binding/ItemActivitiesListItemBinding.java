/*
 * Binds the item_activities_list_item layout to typed references to a background image and two
 * text views, a title and a description. inflate creates the tree and passes its root to bind.
 * bind finds each child by id and builds the binding around the root ConstraintLayout, or throws
 * on the first absent child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

/**
 * The root is typed as ConstraintLayout because bind casts the given view to it. A different root
 * class fails there with ClassCastException.
 */
public final class ItemActivitiesListItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView dailyActivityItemBackgroundImage;

    @NonNull
    public final TextView dailyActivityItemDescription;

    @NonNull
    public final TextView dailyActivityItemTitle;

    /**
     * Stores references only and performs no lookups, so it can also be called with views obtained
     * another way.
     */
    public ItemActivitiesListItemBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView dailyActivityItemBackgroundImage,
        @NonNull TextView dailyActivityItemDescription, @NonNull TextView dailyActivityItemTitle) {
        this.rootView = rootView;
        this.dailyActivityItemBackgroundImage = dailyActivityItemBackgroundImage;
        this.dailyActivityItemDescription = dailyActivityItemDescription;
        this.dailyActivityItemTitle = dailyActivityItemTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemActivitiesListItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent fails at addView below, so callers passing true
        // must supply a parent.
        View root = inflater.inflate(R.layout.item_activities_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActivitiesListItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        // The id variable tracks the current lookup. If, for example, the title is missing, the
        // background and description succeed first, and then the error names
        // dailyActivityItemTitle.
        missingId: {
            id = R.id.dailyActivityItemBackgroundImage;
            ImageView dailyActivityItemBackgroundImage = (ImageView) rootView.findViewById(id);
            if (dailyActivityItemBackgroundImage == null) {
                break missingId;
            }

            id = R.id.dailyActivityItemDescription;
            TextView dailyActivityItemDescription = (TextView) rootView.findViewById(id);
            if (dailyActivityItemDescription == null) {
                break missingId;
            }

            id = R.id.dailyActivityItemTitle;
            TextView dailyActivityItemTitle = (TextView) rootView.findViewById(id);
            if (dailyActivityItemTitle == null) {
                break missingId;
            }

            // Reached only when all three children were found.
            return new ItemActivitiesListItemBinding((ConstraintLayout) rootView,
                dailyActivityItemBackgroundImage, dailyActivityItemDescription,
                dailyActivityItemTitle);
        }
        // The full resource name, with package and type, is used so the error identifies which id
        // is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
