/*
 * Binds the directory-search layout, which has a ConstraintLayout content area, a background
 * image, a cancel button, a text field for search criteria and a result list. Unlike the other
 * screen bindings here, it has no included toolbar. bind requires six IDs, including
 * R.id.linearLayout, and throws naming the first that is absent. inflate simply builds the tree
 * and passes its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ActivityDirectorySearchBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  /**
   * Typed as ConstraintLayout here, unlike the FrameLayout content containers of the other screen
   * bindings, so the cast in bind depends on this layout's own view type.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ImageView directorySearchBackground;

  @NonNull
  public final Button directorySearchCancelButton;

  /**
   * The binding attaches no listeners or text watchers to this field, so that is left to the
   * caller.
   */
  @NonNull
  public final EditText directorySearchCriteriaText;

  @NonNull
  public final RecyclerView directorySearchResultList;

  public ActivityDirectorySearchBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout contentContainer, @NonNull ImageView directorySearchBackground,
      @NonNull Button directorySearchCancelButton, @NonNull EditText directorySearchCriteriaText,
      @NonNull RecyclerView directorySearchResultList,
      @NonNull LinearLayout linearLayout) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.directorySearchBackground = directorySearchBackground;
    this.directorySearchCancelButton = directorySearchCancelButton;
    this.directorySearchCriteriaText = directorySearchCriteriaText;
    this.directorySearchResultList = directorySearchResultList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityDirectorySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectorySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters; nothing is attached until the addView below, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_directory_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDirectorySearchBinding bind(@NonNull View rootView) {
    int id;
    // All six lookups must succeed in order, and the first null leaves the block with id set to
    // that view. For example, a missing cancel button leaves id at
    // R.id.directorySearchCancelButton.
    missingId: {
      id = R.id.contentContainer;
      ConstraintLayout contentContainer = (ConstraintLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.directorySearchBackground;
      ImageView directorySearchBackground = (ImageView) rootView.findViewById(id);
      if (directorySearchBackground == null) {
        break missingId;
      }

      id = R.id.directorySearchCancelButton;
      Button directorySearchCancelButton = (Button) rootView.findViewById(id);
      if (directorySearchCancelButton == null) {
        break missingId;
      }

      id = R.id.directorySearchCriteriaText;
      EditText directorySearchCriteriaText = (EditText) rootView.findViewById(id);
      if (directorySearchCriteriaText == null) {
        break missingId;
      }

      id = R.id.directorySearchResultList;
      RecyclerView directorySearchResultList = (RecyclerView) rootView.findViewById(id);
      if (directorySearchResultList == null) {
        break missingId;
      }

      // This ID is required too: a layout lacking it makes bind throw.
      id = R.id.linearLayout;
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      // Each found view has already been cast to its field type; only the root is cast here, and
      // it must be a FrameLayout.
      return new ActivityDirectorySearchBinding((FrameLayout) rootView, contentContainer,
          directorySearchBackground, directorySearchCancelButton, directorySearchCriteriaText,
          directorySearchResultList, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
