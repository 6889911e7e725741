/*
 * Binds the fragment_daily_activities_list layout to typed fields. inflate builds the view tree
 * and passes its root to bind, which looks up each required child by id. bind then either returns
 * a holder with the RecyclerView and the content container, or throws a NullPointerException
 * naming the first id it could not find. The root must be a FrameLayout, and getRoot returns it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class DailyActivitiesListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView dailyActivitiesList;

  @NonNull
  public final FrameLayout fragmentContentContainer;

  public DailyActivitiesListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootFrameLayout, @NonNull RecyclerView dailyActivitiesList,
      @NonNull FrameLayout fragmentContentContainer) {
    this.rootView = rootView;
    this.dailyActivitiesList = dailyActivitiesList;
    this.fragmentContentContainer = fragmentContentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyActivitiesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater only derives layout params for
    // the root from it. Attaching is done separately below, so when attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.fragment_daily_activities_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailyActivitiesListBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException before the missing-view check can run.
      FrameLayout rootFrameLayout = (FrameLayout) rootView;
      id = R.id.dailyActivitiesList;
      RecyclerView dailyActivitiesList = rootView.findViewById(id);
      if (dailyActivitiesList == null) {
        break missingId;
      }

      id = R.id.fragmentContentContainer;
      FrameLayout fragmentContentContainer = rootView.findViewById(id);
      if (fragmentContentContainer == null) {
        break missingId;
      }

      return new DailyActivitiesListBinding((FrameLayout) rootView, rootFrameLayout,
          dailyActivitiesList, fragmentContentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
