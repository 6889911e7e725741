/*
 * Binds the item_activities_list_item_header layout to typed references. These are two text views,
 * for date and day, and left and right arrow images under a FrameLayout root. inflate builds the
 * tree from the layout and passes it to bind. bind finds each child in a fixed order. It either
 * returns a binding holding all four, or throws, naming the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

/**
 * All references are final, so re-inflating the header requires a new binding.
 */
public final class ItemActivitiesListItemHeaderBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView dailyActivityDate;

    @NonNull
    public final TextView dailyActivityDay;

    @NonNull
    public final ImageView dailyActivityLeftArrow;

    @NonNull
    public final ImageView dailyActivityRightArrow;

    /**
     * Assigns the views as given. bind is the caller that ensures none is null.
     */
    public ItemActivitiesListItemHeaderBinding(@NonNull FrameLayout rootView,
        @NonNull TextView dailyActivityDate, @NonNull TextView dailyActivityDay,
        @NonNull ImageView dailyActivityLeftArrow,
        @NonNull ImageView dailyActivityRightArrow) {
        this.rootView = rootView;
        this.dailyActivityDate = dailyActivityDate;
        this.dailyActivityDay = dailyActivityDay;
        this.dailyActivityLeftArrow = dailyActivityLeftArrow;
        this.dailyActivityRightArrow = dailyActivityRightArrow;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemActivitiesListItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only for layout params and never attaches; attaching is decided
        // by attachToParent below.
        View root = inflater.inflate(R.layout.item_activities_list_item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemActivitiesListItemHeaderBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        // Order of lookup is date, day, left arrow, right arrow. For example, with only
        // dailyActivityRightArrow missing, three lookups succeed and the exception names that
        // arrow.
        missingId: {
            id = R.id.dailyActivityDate;
            TextView dailyActivityDate = (TextView) rootView.findViewById(id);
            if (dailyActivityDate == null) {
                break missingId;
            }

            id = R.id.dailyActivityDay;
            TextView dailyActivityDay = (TextView) rootView.findViewById(id);
            if (dailyActivityDay == null) {
                break missingId;
            }

            id = R.id.dailyActivityLeftArrow;
            ImageView dailyActivityLeftArrow = (ImageView) rootView.findViewById(id);
            if (dailyActivityLeftArrow == null) {
                break missingId;
            }

            id = R.id.dailyActivityRightArrow;
            ImageView dailyActivityRightArrow = (ImageView) rootView.findViewById(id);
            if (dailyActivityRightArrow == null) {
                break missingId;
            }

            // The root is cast to FrameLayout here, after all lookups. A wrong root type is
            // therefore detected only once every child has been found.
            return new ItemActivitiesListItemHeaderBinding((FrameLayout) rootView, dailyActivityDate,
                dailyActivityDay, dailyActivityLeftArrow, dailyActivityRightArrow);
        }
        // Reached only through a break, with id set by the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
