/*
 * Binds the item_directory_list_item layout to typed references to its name text and an arrow
 * image under a LinearLayout root. inflate builds the tree from the layout and delegates to bind,
 * which resolves both children and returns the binding or throws on the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

/**
 * Each field is final and refers to a view in the tree held by rootView.
 */
public final class ItemDirectoryListItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView directoryItemHasChildrenArrow;

  @NonNull
  public final TextView directoryItemName;

  public ItemDirectoryListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView directoryItemHasChildrenArrow, @NonNull TextView directoryItemName) {
    this.rootView = rootView;
    this.directoryItemHasChildrenArrow = directoryItemHasChildrenArrow;
    this.directoryItemName = directoryItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDirectoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout params; attaching happens below when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_directory_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDirectoryListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name below.
    int id;
    // With directoryItemHasChildrenArrow missing, the block breaks at once and the name lookup
    // never runs.
    missingId: {
      id = R.id.directoryItemHasChildrenArrow;
      ImageView directoryItemHasChildrenArrow = (ImageView) rootView.findViewById(id);
      if (directoryItemHasChildrenArrow == null) {
        break missingId;
      }

      id = R.id.directoryItemName;
      TextView directoryItemName = (TextView) rootView.findViewById(id);
      if (directoryItemName == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root is another class.
      return new ItemDirectoryListItemBinding((LinearLayout) rootView,
          directoryItemHasChildrenArrow, directoryItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
