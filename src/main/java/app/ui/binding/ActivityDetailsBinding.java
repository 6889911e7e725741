/*
 * Binds the activity-details layout. inflate creates the tree, and bind requires the
 * activityDetailsContainer, contentContainer and includeToolbar views before any binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ActivityDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ToolbarBinding includeToolbar;

  /**
   * bind calls this only after every lookup has succeeded, so each argument it passes is a view
   * that was found.
   */
  public ActivityDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityDetailsContainer, @NonNull FrameLayout contentContainer,
      @NonNull ToolbarBinding includeToolbar) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here; the view joins it solely through
    // the addView call that follows.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written, so when several views are absent the exception names the
    // first, activityDetailsContainer before contentContainer.
    missingId: {
      id = R.id.activityDetailsContainer;
      FrameLayout activityDetailsContainer = (FrameLayout) rootView.findViewById(id);
      if (activityDetailsContainer == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The include is resolved to its own root view, which ToolbarBinding.bind then casts to a
      // Toolbar.
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      return new ActivityDetailsBinding((FrameLayout) rootView, activityDetailsContainer,
          contentContainer, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException signals a layout that lacks a required ID, and getResourceName supplies
    // a readable name for it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
