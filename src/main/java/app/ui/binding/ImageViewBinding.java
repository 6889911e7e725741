/*
 * Wraps a layout whose root is itself an ImageView, so root and imageView are the same object.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ImageViewBinding implements ViewBinding {
  @NonNull
  public final ImageView root;

  @NonNull
  public final ImageView imageView;

  public ImageViewBinding(@NonNull ImageView rootView, @NonNull ImageView imageView) {
    this.root = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return root;
  }

  @NonNull
  public static ImageViewBinding bind(@NonNull View rootView) {
    // This explicit check makes a null rootView throw a NullPointerException with the message
    // rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView imageView = (ImageView) rootView;
    return new ImageViewBinding(imageView, imageView);
  }
}
