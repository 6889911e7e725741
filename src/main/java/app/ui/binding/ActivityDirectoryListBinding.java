/*
 * Binds the directory-list layout, exposing its container, RecyclerView, background image and
 * included toolbar as final fields. bind walks the four required IDs in a fixed order and stops at
 * the first absent one with an exception naming it. When all are present it builds the toolbar's
 * sub-binding and returns the whole set. Callers get a binding either from an inflate method or by
 * calling bind on a tree they already have.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ActivityDirectoryListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RecyclerView directoryList;

  @NonNull
  public final ImageView directoryListBackground;

  @NonNull
  public final ToolbarBinding includeToolbar;

  /**
   * Stores the views as given and performs no lookup or check of its own; bind does that
   * beforehand.
   */
  public ActivityDirectoryListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull RecyclerView directoryList,
      @NonNull ImageView directoryListBackground, @NonNull ToolbarBinding includeToolbar) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.directoryList = directoryList;
    this.directoryListBackground = directoryListBackground;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityDirectoryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches; attaching, when requested, is the addView call below.
    View root = inflater.inflate(R.layout.activity_directory_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDirectoryListBinding bind(@NonNull View rootView) {
    int id;
    // Example: if directoryListBackground is missing, the first two lookups pass and id is set to
    // R.id.directoryListBackground. The break then fires, and that ID is resolved to a name in the
    // message.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.directoryList;
      RecyclerView directoryList = (RecyclerView) rootView.findViewById(id);
      if (directoryList == null) {
        break missingId;
      }

      id = R.id.directoryListBackground;
      ImageView directoryListBackground = (ImageView) rootView.findViewById(id);
      if (directoryListBackground == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      return new ActivityDirectoryListBinding((FrameLayout) rootView, contentContainer,
          directoryList, directoryListBackground, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
