/*
 * Binds the activity_image_preview layout to typed fields. inflate builds the tree, and bind looks
 * up the zoomable TouchImageView, the included toolbar and the loading text. The first absent id
 * raises a NullPointerException that names it. The root must be a FrameLayout, and getRoot returns
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.features.journals.view.custom.TouchImageView;

public final class ImagePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TouchImageView imageView;

  public ImagePreviewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootFrameLayout,
      @NonNull TouchImageView imageView, @NonNull ToolbarBinding toolbar,
      @NonNull TextView loadingText) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      // The cast comes before the lookups, so a root that is not a FrameLayout fails with
      // ClassCastException before any id is checked.
      FrameLayout rootFrameLayout = (FrameLayout) rootView;
      id = R.id.imageView;
      TouchImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      // The included toolbar subtree is wrapped by ToolbarBinding.bind once its root has been
      // found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(includeToolbar);

      id = R.id.loadingText;
      TextView loadingText = rootView.findViewById(id);
      if (loadingText == null) {
        break missingId;
      }

      return new ImagePreviewBinding((FrameLayout) rootView, rootFrameLayout, imageView,
          binding_toolbar, loadingText);
    }
    // The failing id is converted to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
