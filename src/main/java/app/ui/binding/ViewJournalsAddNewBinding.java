/*
 * Binds a layout whose root view is an AddNoteView; inflate creates it, and bind casts that root
 * and stores it as both root and addNoteView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView;

public final class ViewJournalsAddNewBinding implements ViewBinding {
  @NonNull
  public final AddNoteView root;

  @NonNull
  public final AddNoteView addNoteView;

  public ViewJournalsAddNewBinding(@NonNull AddNoteView rootView,
      @NonNull AddNoteView addNoteView) {
    this.root = rootView;
    this.addNoteView = addNoteView;
  }

  @Override
  @NonNull
  public AddNoteView getRoot() {
    return root;
  }

  @NonNull
  public static ViewJournalsAddNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, provides layout parameters only; the view is attached only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_journals_add_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewJournalsAddNewBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the cast silently and be stored, since casting null
    // never throws.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AddNoteView addNoteView = (AddNoteView) rootView;
    return new ViewJournalsAddNewBinding(addNoteView, addNoteView);
  }
}
