/*
 * Binds a layout whose root view is a DayIndicatorView, exposed as both root and dayIndicatorView.
 * inflate builds it against an optional parent, and bind only casts the root, with no child
 * lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView;

public final class ViewInspirationsDayIndicatorImpBinding implements ViewBinding {
  @NonNull
  public final DayIndicatorView root;

  @NonNull
  public final DayIndicatorView dayIndicatorView;

  public ViewInspirationsDayIndicatorImpBinding(@NonNull DayIndicatorView rootView,
      @NonNull DayIndicatorView dayIndicatorView) {
    this.root = rootView;
    this.dayIndicatorView = dayIndicatorView;
  }

  @Override
  @NonNull
  public DayIndicatorView getRoot() {
    return root;
  }

  @NonNull
  public static ViewInspirationsDayIndicatorImpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the view right after this call and then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.view_inspirations_day_indicator_imp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInspirationsDayIndicatorImpBinding bind(@NonNull View rootView) {
    // A null rootView throws with the message rootView; a root of another type fails the cast
    // below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    DayIndicatorView dayIndicatorView = (DayIndicatorView) rootView;
    // Both fields refer to the one cast view.
    return new ViewInspirationsDayIndicatorImpBinding(dayIndicatorView, dayIndicatorView);
  }
}
