/*
 * Binds the gallery layout: a content container, an optional grid button, a GalleryView and the
 * included toolbar. bind requires three of these and throws naming the first missing one. The grid
 * button is looked up without a check and may be stored as null. inflate creates the tree and
 * hands its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.components.GalleryView;

public final class ActivityGalleryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout contentContainer;

  /**
   * Nullable because bind accepts a layout without this button, so callers must check it before
   * use.
   */
  @Nullable
  public final ImageButton galleryGridButton;

  @NonNull
  public final GalleryView galleryView;

  @NonNull
  public final ToolbarBinding includeToolbar;

  public ActivityGalleryBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @Nullable ImageButton galleryGridButton,
      @NonNull GalleryView galleryView, @NonNull ToolbarBinding includeToolbar) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.galleryGridButton = galleryGridButton;
    this.galleryView = galleryView;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      // The grid button is optional and may be null.
      ImageButton galleryGridButton = (ImageButton) rootView.findViewById(R.id.galleryGridButton);

      // id is not set for the optional grid lookup, so it still holds R.id.contentContainer until
      // this line; only required IDs ever reach the error message.
      id = R.id.galleryView;
      GalleryView galleryView = (GalleryView) rootView.findViewById(id);
      if (galleryView == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The include root is bound as a Toolbar; if it is another view type, ToolbarBinding.bind
      // throws ClassCastException.
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      // The grid button is passed through as found, whether null or not.
      return new ActivityGalleryBinding((FrameLayout) rootView, contentContainer,
          galleryGridButton, galleryView, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
