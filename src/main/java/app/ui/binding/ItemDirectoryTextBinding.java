/*
 * Binds the item_directory_text layout to a single TextView under a FrameLayout root. inflate
 * builds the tree and passes its root to bind. bind finds that text view by id and wraps it with
 * the root, or throws if the text view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ItemDirectoryTextBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView directoryItemTextDescription;

    public ItemDirectoryTextBinding(@NonNull FrameLayout rootView,
        @NonNull TextView directoryItemTextDescription) {
        this.rootView = rootView;
        this.directoryItemTextDescription = directoryItemTextDescription;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDirectoryTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; attaching happens below when asked, and asking with
        // a null parent fails.
        View root = inflater.inflate(R.layout.item_directory_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDirectoryTextBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        // With a single lookup, any break here always reports directoryItemTextDescription.
        missingId: {
            id = R.id.directoryItemTextDescription;
            TextView directoryItemTextDescription = (TextView) rootView.findViewById(id);
            if (directoryItemTextDescription == null) {
                break missingId;
            }

            // The cast requires the layout root to be a FrameLayout; any other class throws
            // ClassCastException.
            return new ItemDirectoryTextBinding((FrameLayout) rootView, directoryItemTextDescription);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
