/*
 * Binds the activity_vouchers_list layout to typed fields. inflate builds the tree, and bind
 * resolves four ids in order: the content container, the included toolbar, the vouchers
 * RecyclerView and its background image. The toolbar subtree is wrapped by ToolbarBinding.bind. A
 * null lookup stops bind with a NullPointerException naming that id. Otherwise the holder is
 * returned, and getRoot gives the FrameLayout root.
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

public final class VouchersListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final RecyclerView vouchersList;

  @NonNull
  public final ImageView vouchersListBackground;

  public VouchersListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @NonNull ToolbarBinding toolbar, @NonNull RecyclerView vouchersList,
      @NonNull ImageView vouchersListBackground) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.toolbar = toolbar;
    this.vouchersList = vouchersList;
    this.vouchersListBackground = vouchersListBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VouchersListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so inflation needs no container and the
    // caller attaches the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VouchersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_vouchers_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VouchersListBinding bind(@NonNull View rootView) {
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
      // Only the included subtree's root goes to ToolbarBinding.bind. This happens before the list
      // and background are looked up, so toolbar problems surface first.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(includeToolbar);

      id = R.id.vouchersList;
      RecyclerView vouchersList = rootView.findViewById(id);
      if (vouchersList == null) {
        break missingId;
      }

      id = R.id.vouchersListBackground;
      ImageView vouchersListBackground = rootView.findViewById(id);
      if (vouchersListBackground == null) {
        break missingId;
      }

      // The cast is deferred until all four views are found, so a root that is not a FrameLayout
      // fails here with ClassCastException.
      return new VouchersListBinding((FrameLayout) rootView, contentContainer, binding_toolbar,
          vouchersList, vouchersListBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
