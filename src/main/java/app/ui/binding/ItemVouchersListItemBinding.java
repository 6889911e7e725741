/*
 * Binds a voucher list item whose root is a ConstraintLayout, with a background image, a
 * description and a title. inflate builds the item against an optional parent and passes the root
 * to bind. bind requires all three child IDs and throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ItemVouchersListItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView voucherItemBackgroundImage;

  @NonNull
  public final TextView voucherItemDescription;

  @NonNull
  public final TextView voucherItemTitle;

  /**
   * Stores what bind found; no lookups or null checks happen here.
   */
  public ItemVouchersListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView voucherItemBackgroundImage,
      @NonNull TextView voucherItemDescription,
      @NonNull TextView voucherItemTitle) {
    this.root = rootView;
    this.voucherItemBackgroundImage = voucherItemBackgroundImage;
    this.voucherItemDescription = voucherItemDescription;
    this.voucherItemTitle = voucherItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemVouchersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false in this call. Attaching, if asked for, happens in addView below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_vouchers_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVouchersListItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order background image, description, title. If the description is missing,
    // id stops at R.id.voucherItemDescription and the title is never looked up.
    missingId: {
      id = R.id.voucherItemBackgroundImage;
      ImageView voucherItemBackgroundImage = (ImageView) rootView.findViewById(id);
      if (voucherItemBackgroundImage == null) {
        break missingId;
      }

      id = R.id.voucherItemDescription;
      TextView voucherItemDescription = (TextView) rootView.findViewById(id);
      if (voucherItemDescription == null) {
        break missingId;
      }

      id = R.id.voucherItemTitle;
      TextView voucherItemTitle = (TextView) rootView.findViewById(id);
      if (voucherItemTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ItemVouchersListItemBinding((ConstraintLayout) rootView,
          voucherItemBackgroundImage, voucherItemDescription, voucherItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
