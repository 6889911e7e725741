/*
 * Binds the fragment_directory_image layout to typed fields. inflate creates the tree and hands
 * its root to bind. bind looks up six ids in a fixed order: bottom menu, its container, background
 * image, content container, nested scroll view and details list. It stops at the first one that is
 * absent. Each lookup searches the whole subtree under rootView, so the views may sit at any
 * depth. On success bind returns a holder whose getRoot gives back the FrameLayout root; on
 * failure it throws a NullPointerException that names the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu;

public final class DirectoryImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BottomMenu bottomMenu;

  @NonNull
  public final ImageView directoryItemBackground;

  @NonNull
  public final LinearLayout fragmentContentContainer;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView recyclerViewDirectoryDetails;

  public DirectoryImageBinding(@NonNull FrameLayout rootView, @NonNull BottomMenu bottomMenu,
      @NonNull LinearLayout containerBottomMenu, @NonNull ImageView directoryItemBackground,
      @NonNull LinearLayout fragmentContentContainer, @NonNull NestedScrollView nestedScrollView,
      @NonNull RecyclerView recyclerViewDirectoryDetails) {
    this.rootView = rootView;
    this.bottomMenu = bottomMenu;
    this.directoryItemBackground = directoryItemBackground;
    this.fragmentContentContainer = fragmentContentContainer;
    this.nestedScrollView = nestedScrollView;
    this.recyclerViewDirectoryDetails = recyclerViewDirectoryDetails;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectoryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params for the inflated root. The
    // explicit addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_directory_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectoryImageBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, so control falls to
    // the throw with id still holding the missing view's id. For example, if the scroll view is
    // absent, the earlier four ids have been checked and id equals R.id.nested_scrollview.
    missingId: {
      id = R.id.bottom_menu;
      BottomMenu bottomMenu = rootView.findViewById(id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.container_bottom_menu;
      LinearLayout containerBottomMenu = rootView.findViewById(id);
      if (containerBottomMenu == null) {
        break missingId;
      }

      id = R.id.directory_item_background;
      ImageView directoryItemBackground = rootView.findViewById(id);
      if (directoryItemBackground == null) {
        break missingId;
      }

      id = R.id.fragment_content_container;
      LinearLayout fragmentContentContainer = rootView.findViewById(id);
      if (fragmentContentContainer == null) {
        break missingId;
      }

      id = R.id.nested_scrollview;
      NestedScrollView nestedScrollView = rootView.findViewById(id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.recycler_view_directory_details;
      RecyclerView recyclerViewDirectoryDetails = rootView.findViewById(id);
      if (recyclerViewDirectoryDetails == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed. A root that contains all six
      // ids but is not a FrameLayout therefore fails with ClassCastException rather than the
      // missing-view error.
      return new DirectoryImageBinding((FrameLayout) rootView, bottomMenu, containerBottomMenu,
          directoryItemBackground, fragmentContentContainer, nestedScrollView,
          recyclerViewDirectoryDetails);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message
    // identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
