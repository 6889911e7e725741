/*
 * Binds the item_directory_search_item layout to typed references: a divider view plus title and
 * body text views under a ConstraintLayout root. inflate creates the tree and hands its root to
 * bind. bind finds the three children in order and either returns the binding or throws, naming
 * the first id with no matching view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ItemDirectorySearchItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so the layout may use any view class for the divider.
   */
  @NonNull
  public final View directorySearchDividerView;

  @NonNull
  public final TextView directorySearchItemBody;

  @NonNull
  public final TextView directorySearchItemTitle;

  public ItemDirectorySearchItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View directorySearchDividerView, @NonNull TextView directorySearchItemBody,
      @NonNull TextView directorySearchItemTitle) {
    this.rootView = rootView;
    this.directorySearchDividerView = directorySearchDividerView;
    this.directorySearchItemBody = directorySearchItemBody;
    this.directorySearchItemTitle = directorySearchItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDirectorySearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_directory_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDirectorySearchItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name below.
    int id;
    missingId: {
      id = R.id.directorySearchDividerView;
      // No cast is applied to the divider, so only absence can fail this lookup, never a type
      // mismatch.
      View directorySearchDividerView = rootView.findViewById(id);
      if (directorySearchDividerView == null) {
        break missingId;
      }

      id = R.id.directorySearchItemBody;
      TextView directorySearchItemBody = (TextView) rootView.findViewById(id);
      if (directorySearchItemBody == null) {
        break missingId;
      }

      id = R.id.directorySearchItemTitle;
      TextView directorySearchItemTitle = (TextView) rootView.findViewById(id);
      if (directorySearchItemTitle == null) {
        break missingId;
      }

      // Reached only when divider, body and title were all found; the root must be a
      // ConstraintLayout or the cast throws.
      return new ItemDirectorySearchItemBinding((ConstraintLayout) rootView,
          directorySearchDividerView, directorySearchItemBody, directorySearchItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the failed lookup, so the message names exactly that view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
