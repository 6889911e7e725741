/*
 * Binds the activity_journal layout to typed fields. inflate creates the tree, and bind resolves
 * four ids in order: the content container, the included toolbar, the single-day container and the
 * ViewPager. The toolbar subtree is wrapped in its own ToolbarBinding. If any lookup returns null,
 * bind throws a NullPointerException that names that id. Otherwise it returns a holder whose
 * getRoot gives the FrameLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class JournalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final FrameLayout journalSingleDayContainer;

  @NonNull
  public final ViewPager viewPager;

  public JournalBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @NonNull ToolbarBinding toolbar, @NonNull FrameLayout journalSingleDayContainer,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.toolbar = toolbar;
    this.journalSingleDayContainer = journalSingleDayContainer;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must place the returned root, for example
    // with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_journal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalBinding bind(@NonNull View rootView) {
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
      // ToolbarBinding.bind receives only the included subtree's root. It runs before the later
      // lookups, so a problem inside the toolbar surfaces before the single-day container or
      // ViewPager are checked.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(includeToolbar);

      id = R.id.journalSingleDayContainer;
      FrameLayout journalSingleDayContainer = rootView.findViewById(id);
      if (journalSingleDayContainer == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to FrameLayout here, after all four lookups, so a wrong root type fails
      // with ClassCastException only once every id has been found.
      return new JournalBinding((FrameLayout) rootView, contentContainer, binding_toolbar,
          journalSingleDayContainer, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
