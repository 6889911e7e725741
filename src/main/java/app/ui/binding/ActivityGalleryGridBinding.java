/*
 * Binds the gallery-grid layout: a content container, a RecyclerView for the grid, a background
 * image and the included toolbar. The two inflate methods both finish in bind, which checks the
 * four IDs in order. It either throws on the first missing one or builds the binding, wrapping the
 * toolbar view in a ToolbarBinding.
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

public final class ActivityGalleryGridBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final RecyclerView galleryGrid;

  @NonNull
  public final ImageView galleryGridBackground;

  @NonNull
  public final ToolbarBinding includeToolbar;

  /**
   * bind passes the root cast to FrameLayout together with views it has already found, so the
   * constructor itself makes no checks.
   */
  public ActivityGalleryGridBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull RecyclerView galleryGrid,
      @NonNull ImageView galleryGridBackground, @NonNull ToolbarBinding includeToolbar) {
    this.root = rootView;
    this.contentContainer = contentContainer;
    this.galleryGrid = galleryGrid;
    this.galleryGridBackground = galleryGridBackground;
    this.includeToolbar = includeToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityGalleryGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gallery_grid, parent, false);
    // addView is how the view joins parent; the inflate call above never attaches it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryGridBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces nested ifs: any failed lookup breaks to the shared error path
    // below, with id naming the missing view.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.galleryGrid;
      RecyclerView galleryGrid = (RecyclerView) rootView.findViewById(id);
      if (galleryGrid == null) {
        break missingId;
      }

      id = R.id.galleryGridBackground;
      ImageView galleryGridBackground = (ImageView) rootView.findViewById(id);
      if (galleryGridBackground == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The toolbar is bound last, only once every other required view has been found.
      ToolbarBinding binding_includeToolbar = ToolbarBinding.bind(includeToolbar);

      return new ActivityGalleryGridBinding((FrameLayout) rootView, contentContainer, galleryGrid,
          galleryGridBackground, binding_includeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name, such as the
    // galleryGridBackground entry if that image is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
