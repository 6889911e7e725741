/*
 * Binds the activity_hotel_info layout to typed fields. The one-argument inflate delegates to the
 * three-argument form, which inflates the layout and passes the root to bind. bind checks fifteen
 * ids in a fixed order. Thirteen are plain views. The last two, the logo and the toolbar, are
 * included subtrees, and bind wraps them in their own binding objects through
 * ImageViewBinding.bind and ToolbarBinding.bind. The first absent id ends the walk with a
 * NullPointerException that names it. On success the holder is built, and getRoot returns the
 * FrameLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class HotelInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView hotelInfoAddress;

  @NonNull
  public final ImageView hotelInfoBackground;

  @NonNull
  public final TextView hotelInfoEmail;

  @NonNull
  public final ImageView hotelInfoFacebook;

  @NonNull
  public final RecyclerView hotelInfoFeatures;

  @NonNull
  public final ImageView hotelInfoInstagram;

  @NonNull
  public final TextView hotelInfoIntro;

  @NonNull
  public final TextView hotelInfoNestedLongDescription;

  @NonNull
  public final TextView hotelInfoPhone;

  @NonNull
  public final ImageView hotelInfoTwitter;

  @NonNull
  public final TextView hotelInfoWebsite;

  @NonNull
  public final ImageViewBinding logo;

  @NonNull
  public final ToolbarBinding toolbar;

  public HotelInfoBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentContainer,
      @NonNull TextView hotelInfoAddress, @NonNull ImageView hotelInfoBackground,
      @NonNull TextView hotelInfoEmail, @NonNull ImageView hotelInfoFacebook,
      @NonNull RecyclerView hotelInfoFeatures, @NonNull TextView hotelInfoFooterPanel,
      @NonNull ImageView hotelInfoInstagram, @NonNull TextView hotelInfoIntro,
      @NonNull TextView hotelInfoNestedLongDescription, @NonNull TextView hotelInfoPhone,
      @NonNull ImageView hotelInfoTwitter, @NonNull TextView hotelInfoWebsite,
      @NonNull ImageViewBinding logo, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.hotelInfoAddress = hotelInfoAddress;
    this.hotelInfoBackground = hotelInfoBackground;
    this.hotelInfoEmail = hotelInfoEmail;
    this.hotelInfoFacebook = hotelInfoFacebook;
    this.hotelInfoFeatures = hotelInfoFeatures;
    this.hotelInfoInstagram = hotelInfoInstagram;
    this.hotelInfoIntro = hotelInfoIntro;
    this.hotelInfoNestedLongDescription = hotelInfoNestedLongDescription;
    this.hotelInfoPhone = hotelInfoPhone;
    this.hotelInfoTwitter = hotelInfoTwitter;
    this.hotelInfoWebsite = hotelInfoWebsite;
    this.logo = logo;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HotelInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no parent-derived layout params
    // and stays detached until the caller adds it, for example with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HotelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the addView call below attaches the root, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_hotel_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HotelInfoBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // Lookups run top to bottom, and each null breaks to the throw with id set to that view. If,
    // say, hotelInfoPhone is missing, the ten ids before it have passed and the message names
    // hotelInfoPhone. Views later in the order are not checked in that case.
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = rootView.findViewById(id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.hotelInfoAddress;
      TextView hotelInfoAddress = rootView.findViewById(id);
      if (hotelInfoAddress == null) {
        break missingId;
      }

      id = R.id.hotelInfoBackground;
      ImageView hotelInfoBackground = rootView.findViewById(id);
      if (hotelInfoBackground == null) {
        break missingId;
      }

      id = R.id.hotelInfoEmail;
      TextView hotelInfoEmail = rootView.findViewById(id);
      if (hotelInfoEmail == null) {
        break missingId;
      }

      id = R.id.hotelInfoFacebook;
      ImageView hotelInfoFacebook = rootView.findViewById(id);
      if (hotelInfoFacebook == null) {
        break missingId;
      }

      id = R.id.hotelInfoFeatures;
      RecyclerView hotelInfoFeatures = rootView.findViewById(id);
      if (hotelInfoFeatures == null) {
        break missingId;
      }

      id = R.id.hotelInfoFooterPanel;
      TextView hotelInfoFooterPanel = rootView.findViewById(id);
      if (hotelInfoFooterPanel == null) {
        break missingId;
      }

      id = R.id.hotelInfoInstagram;
      ImageView hotelInfoInstagram = rootView.findViewById(id);
      if (hotelInfoInstagram == null) {
        break missingId;
      }

      id = R.id.hotelInfoIntro;
      TextView hotelInfoIntro = rootView.findViewById(id);
      if (hotelInfoIntro == null) {
        break missingId;
      }

      id = R.id.hotelInfoNestedLongDescription;
      TextView hotelInfoNestedLongDescription = rootView.findViewById(id);
      if (hotelInfoNestedLongDescription == null) {
        break missingId;
      }

      id = R.id.hotelInfoPhone;
      TextView hotelInfoPhone = rootView.findViewById(id);
      if (hotelInfoPhone == null) {
        break missingId;
      }

      id = R.id.hotelInfoTwitter;
      ImageView hotelInfoTwitter = rootView.findViewById(id);
      if (hotelInfoTwitter == null) {
        break missingId;
      }

      id = R.id.hotelInfoWebsite;
      TextView hotelInfoWebsite = rootView.findViewById(id);
      if (hotelInfoWebsite == null) {
        break missingId;
      }

      // The logo is fetched as a plain View by the id inclideLogo and handed to
      // ImageViewBinding.bind, which resolves the included subtree. The null check here covers
      // only the subtree's root.
      id = R.id.inclideLogo;
      View logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }
      ImageViewBinding binding_logo = ImageViewBinding.bind(logo);

      // The toolbar subtree is found the same way and wrapped by ToolbarBinding.bind before the
      // holder is built, so an error inside that subtree comes from that call rather than from
      // this method's throw.
      id = R.id.includeToolbar;
      View includeToolbar = rootView.findViewById(id);
      if (includeToolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(includeToolbar);

      // The root is cast to FrameLayout only here, after all fifteen lookups have passed, so a
      // wrong root type shows up as ClassCastException rather than the missing-view message.
      return new HotelInfoBinding((FrameLayout) rootView, contentContainer, hotelInfoAddress,
          hotelInfoBackground, hotelInfoEmail, hotelInfoFacebook, hotelInfoFeatures,
          hotelInfoFooterPanel, hotelInfoInstagram, hotelInfoIntro, hotelInfoNestedLongDescription,
          hotelInfoPhone, hotelInfoTwitter, hotelInfoWebsite, binding_logo, binding_toolbar);
    }
    // id still holds the id whose lookup failed, and getResourceName turns it into a
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
