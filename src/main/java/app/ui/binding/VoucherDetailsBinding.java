/*
 * Binds the activity_voucher_details layout to typed fields. inflate creates the tree, and bind
 * checks three ids in order: the content container, the included toolbar, which it wraps in a
 * ToolbarBinding, and the details container. Any absent id ends bind with a NullPointerException
 * naming it. On success a holder is returned whose getRoot gives the FrameLayout root.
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

public final class VoucherDetailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  public VoucherDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ToolbarBinding toolbar,
      @NonNull FrameLayout voucherDetailsContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoucherDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root has no parent-derived layout params until
    // the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoucherDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_voucher_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoucherDetailsBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(includeToolbar);

      // This view is checked last, so a layout without voucherDetailsContainer fails bind even
      // after the container and toolbar have been found.
      id = R.id.voucherDetailsContainer;
      FrameLayout voucherDetailsContainer = rootView.findViewById(id);
      if (voucherDetailsContainer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after the three lookups, so a wrong root type
      // raises ClassCastException rather than the missing-view error.
      return new VoucherDetailsBinding((FrameLayout) rootView, contentContainer, binding_toolbar,
          voucherDetailsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
