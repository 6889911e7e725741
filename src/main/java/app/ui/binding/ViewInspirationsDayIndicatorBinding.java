/*
 * Binds the day-indicator views (date and day text, left and right arrows, left and right click
 * areas) to a parent that the layout is inflated into. inflate always attaches the inflated views
 * to parent and then binds parent itself. The binding's root is therefore the caller's ViewGroup,
 * not a view created by the inflater. bind checks six IDs in order and throws naming the first
 * absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import java.util.Objects;

public final class ViewInspirationsDayIndicatorBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view bind received; through inflate, that is the
   * parent passed in.
   */
  @NonNull
  public final View root;

  @NonNull
  public final TextView dayIndicatorDateText;

  @NonNull
  public final TextView dayIndicatorDayText;

  @NonNull
  public final ImageView dayIndicatorLeftArrow;

  @NonNull
  public final FrameLayout dayIndicatorLeftClickArea;

  @NonNull
  public final ImageView dayIndicatorRightArrow;

  @NonNull
  public final FrameLayout dayIndicatorRightClickArea;

  public ViewInspirationsDayIndicatorBinding(@NonNull View rootView,
      @NonNull TextView dayIndicatorDateText, @NonNull TextView dayIndicatorDayText,
      @NonNull ImageView dayIndicatorLeftArrow, @NonNull FrameLayout dayIndicatorLeftClickArea,
      @NonNull ImageView dayIndicatorRightArrow,
      @NonNull FrameLayout dayIndicatorRightClickArea) {
    this.root = rootView;
    this.dayIndicatorDateText = dayIndicatorDateText;
    this.dayIndicatorDayText = dayIndicatorDayText;
    this.dayIndicatorLeftArrow = dayIndicatorLeftArrow;
    this.dayIndicatorLeftClickArea = dayIndicatorLeftClickArea;
    this.dayIndicatorRightArrow = dayIndicatorRightArrow;
    this.dayIndicatorRightClickArea = dayIndicatorRightClickArea;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ViewInspirationsDayIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected up front with a NullPointerException whose message is parent,
    // since the views are attached to parent and parent is then bound.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate adds the inflated views to parent directly, so no addView step
    // follows.
    inflater.inflate(R.layout.view_inspirations_day_indicator, parent);
    // Binding starts from parent, so the lookups search everything under it, including views that
    // were there before this inflate.
    return bind(parent);
  }

  @NonNull
  public static ViewInspirationsDayIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // On the first missing view the block is left with id at that view's ID. For example, id is
    // R.id.dayIndicatorLeftClickArea when the three views checked before it exist but that one
    // does not.
    missingId: {
      id = R.id.dayIndicatorDateText;
      TextView dayIndicatorDateText = (TextView) rootView.findViewById(id);
      if (dayIndicatorDateText == null) {
        break missingId;
      }

      id = R.id.dayIndicatorDayText;
      TextView dayIndicatorDayText = (TextView) rootView.findViewById(id);
      if (dayIndicatorDayText == null) {
        break missingId;
      }

      id = R.id.dayIndicatorLeftArrow;
      ImageView dayIndicatorLeftArrow = (ImageView) rootView.findViewById(id);
      if (dayIndicatorLeftArrow == null) {
        break missingId;
      }

      id = R.id.dayIndicatorLeftClickArea;
      FrameLayout dayIndicatorLeftClickArea = (FrameLayout) rootView.findViewById(id);
      if (dayIndicatorLeftClickArea == null) {
        break missingId;
      }

      id = R.id.dayIndicatorRightArrow;
      ImageView dayIndicatorRightArrow = (ImageView) rootView.findViewById(id);
      if (dayIndicatorRightArrow == null) {
        break missingId;
      }

      id = R.id.dayIndicatorRightClickArea;
      FrameLayout dayIndicatorRightClickArea = (FrameLayout) rootView.findViewById(id);
      if (dayIndicatorRightClickArea == null) {
        break missingId;
      }

      // No cast is needed for the root; rootView is kept as given.
      return new ViewInspirationsDayIndicatorBinding(rootView, dayIndicatorDateText,
          dayIndicatorDayText, dayIndicatorLeftArrow, dayIndicatorLeftClickArea,
          dayIndicatorRightArrow, dayIndicatorRightClickArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
