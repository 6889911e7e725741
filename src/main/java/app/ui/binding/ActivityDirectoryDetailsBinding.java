/*
 * Binds the directory-details layout, whose required children are a content container, a ViewPager
 * and the included toolbar. The inflate overloads differ only in whether a parent is used. Both
 * end in bind, which either returns a complete binding or throws.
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

public final class ActivityDirectoryDetailsBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * This is a classic androidx.viewpager ViewPager rather than ViewPager2, so it takes a
   * PagerAdapter.
   */
  @NonNull
  public final ViewPager directoryDetailsViewPager;

  @NonNull
  public final ToolbarBinding includeToolbar;

  public ActivityDirectoryDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ViewPager directoryDetailsViewPager,
      @NonNull ToolbarBinding includeToolbar) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.directoryDetailsViewPager = directoryDetailsViewPager;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityDirectoryDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflate(inflater, null, false): no parent, and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectoryDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_directory_details, parent, false);
    // attachToParent true requires a non-null parent, since the view is added to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDirectoryDetailsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this labeled block with id still set to that view's ID, so the
    // code after the block knows which one to report.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.directoryDetailsViewPager;
      ViewPager directoryDetailsViewPager = (ViewPager) rootView.findViewById(id);
      if (directoryDetailsViewPager == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // rootView is cast to FrameLayout, so this layout's root must be one.
      return new ActivityDirectoryDetailsBinding((FrameLayout) rootView, contentContainer,
          directoryDetailsViewPager, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
