/*
 * Binds a journal list item whose root is a LinearLayout. The item holds date and note text, an
 * edit-icon container, a header container and a photo view. It offers only the inflate overload
 * that takes a parent and an attach flag. bind checks six IDs in order and throws naming the first
 * absent one; otherwise it builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class ItemJournalsListElementBinding implements ViewBinding {
  /**
   * getRoot returns this LinearLayout, the view whose subtree bind searched for every other field.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView journalItemDateText;

  @NonNull
  public final FrameLayout journalItemEditIconContainer;

  @NonNull
  public final RelativeLayout journalItemHeaderContainer;

  @NonNull
  public final TextView journalItemNoteText;

  @NonNull
  public final ImageView journalItemPhotoView;

  public ItemJournalsListElementBinding(@NonNull LinearLayout rootView,
      @NonNull TextView journalItemDateText,
      @NonNull FrameLayout journalItemEditIconContainer,
      @NonNull RelativeLayout journalItemHeaderContainer,
      @NonNull TextView journalItemNoteText,
      @NonNull FrameLayout journalItemPhotoContainer,
      @NonNull ImageView journalItemPhotoView) {
    this.root = rootView;
    this.journalItemDateText = journalItemDateText;
    this.journalItemEditIconContainer = journalItemEditIconContainer;
    this.journalItemHeaderContainer = journalItemHeaderContainer;
    this.journalItemNoteText = journalItemNoteText;
    this.journalItemPhotoView = journalItemPhotoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemJournalsListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters without the view being added. With attachToParent true,
    // the view is added right after, so parent must be non-null.
    View root = inflater.inflate(R.layout.item_journals_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJournalsListElementBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups run in order, and each sets id first, so the first null one is the ID reported.
    // For instance, R.id.journalItemNoteText is reported if the note text is absent while the
    // three views before it exist.
    missingId: {
      id = R.id.journalItemDateText;
      TextView journalItemDateText = (TextView) rootView.findViewById(id);
      if (journalItemDateText == null) {
        break missingId;
      }

      id = R.id.journalItemEditIconContainer;
      FrameLayout journalItemEditIconContainer = (FrameLayout) rootView.findViewById(id);
      if (journalItemEditIconContainer == null) {
        break missingId;
      }

      id = R.id.journalItemHeaderContainer;
      RelativeLayout journalItemHeaderContainer = (RelativeLayout) rootView.findViewById(id);
      if (journalItemHeaderContainer == null) {
        break missingId;
      }

      id = R.id.journalItemNoteText;
      TextView journalItemNoteText = (TextView) rootView.findViewById(id);
      if (journalItemNoteText == null) {
        break missingId;
      }

      // R.id.journalItemPhotoContainer is required as well; bind throws if the layout lacks it.
      id = R.id.journalItemPhotoContainer;
      FrameLayout journalItemPhotoContainer = (FrameLayout) rootView.findViewById(id);
      if (journalItemPhotoContainer == null) {
        break missingId;
      }

      id = R.id.journalItemPhotoView;
      ImageView journalItemPhotoView = (ImageView) rootView.findViewById(id);
      if (journalItemPhotoView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the item layout's top-level view must be one.
      return new ItemJournalsListElementBinding((LinearLayout) rootView, journalItemDateText,
          journalItemEditIconContainer, journalItemHeaderContainer, journalItemNoteText,
          journalItemPhotoContainer, journalItemPhotoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name from getResourceName identifies which item view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
