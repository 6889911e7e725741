/*
 * Gives typed, final references to the views of the activities-list layout. Both inflate methods
 * build the tree and hand its root to bind. bind looks up each required child by ID and throws on
 * the first one missing; otherwise it wraps the included toolbar in a ToolbarBinding of its own.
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

public final class ActivityActivitiesListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ImageView dailyActivitiesListBackground;

  @NonNull
  public final ViewPager2 dailyActivitiesViewPager;

  @NonNull
  public final ToolbarBinding includeToolbar;

  public ActivityActivitiesListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer,
      @NonNull ImageView dailyActivitiesListBackground,
      @NonNull ViewPager2 dailyActivitiesViewPager, @NonNull ToolbarBinding includeToolbar) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.dailyActivitiesListBackground = dailyActivitiesListBackground;
    this.dailyActivitiesViewPager = dailyActivitiesViewPager;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityActivitiesListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from one and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActivitiesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while the attach argument is false lets the inflater build fitting layout
    // parameters without adding the view. Attaching is done below, and that step needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_activities_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActivitiesListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so breaking out leaves id naming the absent
    // view. For example, id is R.id.dailyActivitiesViewPager if only the pager is missing.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dailyActivitiesListBackground;
      ImageView dailyActivitiesListBackground = (ImageView) rootView.findViewById(id);
      if (dailyActivitiesListBackground == null) {
        break missingId;
      }

      id = R.id.dailyActivitiesViewPager;
      ViewPager2 dailyActivitiesViewPager = (ViewPager2) rootView.findViewById(id);
      if (dailyActivitiesViewPager == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // The root must be a FrameLayout; any other root type fails here with ClassCastException.
      return new ActivityActivitiesListBinding((FrameLayout) rootView, contentContainer,
          dailyActivitiesListBackground, dailyActivitiesViewPager, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
