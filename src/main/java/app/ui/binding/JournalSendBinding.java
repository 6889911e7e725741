/*
 * Binds the activity_journal_send layout to typed fields. inflate builds the tree, and bind
 * resolves the content container, the AddNoteView, the daily image and the included toolbar, in
 * that order. The toolbar is wrapped by ToolbarBinding.bind. The first absent id makes bind throw
 * a NullPointerException with its name. The root must be a FrameLayout, and getRoot returns it.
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

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView;

public final class JournalSendBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final AddNoteView journalAddNoteView;

  @NonNull
  public final ImageView journalDailyImage;

  @NonNull
  public final ToolbarBinding toolbar;

  public JournalSendBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @NonNull AddNoteView journalAddNoteView, @NonNull ImageView journalDailyImage,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.journalAddNoteView = journalAddNoteView;
    this.journalDailyImage = journalDailyImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalSendBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_journal_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalSendBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      // The layout ids carry an edit prefix that the fields drop: editJournalAddNoteView fills
      // journalAddNoteView and editJournalDailyImage fills journalDailyImage. Renaming either id
      // in the layout means changing the lookup here as well.
      id = R.id.editJournalAddNoteView;
      AddNoteView journalAddNoteView = rootView.findViewById(id);
      if (journalAddNoteView == null) {
        break missingId;
      }

      id = R.id.editJournalDailyImage;
      ImageView journalDailyImage = rootView.findViewById(id);
      if (journalDailyImage == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The toolbar is the last lookup, so the other three ids are confirmed before its subtree is
      // handed to ToolbarBinding.bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(includeToolbar);

      // The FrameLayout cast happens only after every lookup has succeeded, so a wrong root type
      // surfaces as ClassCastException instead of the missing-view message.
      return new JournalSendBinding((FrameLayout) rootView, contentContainer, journalAddNoteView,
          journalDailyImage, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
