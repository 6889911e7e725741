/*
 * Binds the fragment_directory_video layout to typed view references. inflate builds the view tree
 * from that layout and hands its root to bind. bind looks up eleven child views by id and passes
 * them, with the root, to the constructor. The result holds the root FrameLayout plus the video,
 * download, list and bottom menu views as final fields, so callers reach them without repeated
 * lookups. bind either returns a complete instance or throws, naming the first required id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

import galsatia.pgs.com.galsatia.components.bottommenu.BottomMenu;

/**
 * Every field points into the tree rooted at rootView and is assigned once. A fresh binding is
 * therefore needed whenever the layout is inflated again.
 */
public final class DirectoryVideoBinding implements ViewBinding {
    /**
     * bind casts the view it receives to FrameLayout, so a layout with any other root type fails
     * there with a ClassCastException.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final BottomMenu bottomMenu;

    @NonNull
    public final LinearLayout containerBottomMenu;

    @NonNull
    public final ImageView directoryItemBackground;

    @NonNull
    public final ProgressBar directoryVideoDownloadProgress;

    @NonNull
    public final ImageButton directoryVideoDownloadStart;

    @NonNull
    public final ConstraintLayout fragmentContentContainer;

    @NonNull
    public final RecyclerView recyclerViewDirectoryDetails;

    @NonNull
    public final FrameLayout textContainer;

    @NonNull
    public final FrameLayout videoContainer;

    @NonNull
    public final ImageButton videoFullscreenButton;

    @NonNull
    public final VideoView videoPlayer;

    public DirectoryVideoBinding(@NonNull FrameLayout rootView, @NonNull BottomMenu bottomMenu,
        @NonNull LinearLayout containerBottomMenu, @NonNull ImageView directoryItemBackground,
        @NonNull ProgressBar directoryVideoDownloadProgress,
        @NonNull ImageButton directoryVideoDownloadStart,
        @NonNull ConstraintLayout fragmentContentContainer,
        @NonNull RecyclerView recyclerViewDirectoryDetails, @NonNull FrameLayout textContainer,
        @NonNull FrameLayout videoContainer, @NonNull ImageButton videoFullscreenButton,
        @NonNull VideoView videoPlayer) {
        this.rootView = rootView;
        this.bottomMenu = bottomMenu;
        this.containerBottomMenu = containerBottomMenu;
        this.directoryItemBackground = directoryItemBackground;
        this.directoryVideoDownloadProgress = directoryVideoDownloadProgress;
        this.directoryVideoDownloadStart = directoryVideoDownloadStart;
        this.fragmentContentContainer = fragmentContentContainer;
        this.recyclerViewDirectoryDetails = recyclerViewDirectoryDetails;
        this.textContainer = textContainer;
        this.videoContainer = videoContainer;
        this.videoFullscreenButton = videoFullscreenButton;
        this.videoPlayer = videoPlayer;
    }

    /**
     * Narrows the ViewBinding return type to FrameLayout, so callers can use FrameLayout methods
     * on the root without a cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Precondition: attachToParent true needs a non-null parent, because parent.addView is called
     * on it directly. With false, parent may be null.
     */
    @NonNull
    public static DirectoryVideoBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching the view itself. Passing parent still
        // lets the inflater build layout params that suit that parent; with a null parent, those
        // params from the layout root are not applied.
        View root = inflater.inflate(R.layout.fragment_directory_video, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws, the view has already been
            // added to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose tree holds these ids, including one inflated elsewhere. findViewById
     * searches rootView itself as well as its descendants.
     */
    @NonNull
    public static DirectoryVideoBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the throw, with
        // id still set to the lookup that failed. Lookups run in a fixed order, so only the first
        // missing view is reported. For example, if container_bottom_menu is absent, bottom_menu
        // succeeds, the next lookup breaks, and the message names container_bottom_menu.
        missingId: {
            id = R.id.bottom_menu;
            // A view with this id but of another class fails the cast with ClassCastException
            // here, before the null check is reached.
            BottomMenu bottomMenu = (BottomMenu) rootView.findViewById(id);
            if (bottomMenu == null) {
                break missingId;
            }

            id = R.id.container_bottom_menu;
            LinearLayout containerBottomMenu = (LinearLayout) rootView.findViewById(id);
            if (containerBottomMenu == null) {
                break missingId;
            }

            id = R.id.directory_item_background;
            ImageView directoryItemBackground = (ImageView) rootView.findViewById(id);
            if (directoryItemBackground == null) {
                break missingId;
            }

            id = R.id.directoryVideoDownloadProgress;
            ProgressBar directoryVideoDownloadProgress = (ProgressBar) rootView.findViewById(id);
            if (directoryVideoDownloadProgress == null) {
                break missingId;
            }

            id = R.id.directoryVideoDownloadStart;
            ImageButton directoryVideoDownloadStart = (ImageButton) rootView.findViewById(id);
            if (directoryVideoDownloadStart == null) {
                break missingId;
            }

            id = R.id.fragment_content_container;
            ConstraintLayout fragmentContentContainer = (ConstraintLayout) rootView.findViewById(id);
            if (fragmentContentContainer == null) {
                break missingId;
            }

            id = R.id.recycler_view_directory_details;
            RecyclerView recyclerViewDirectoryDetails = (RecyclerView) rootView.findViewById(id);
            if (recyclerViewDirectoryDetails == null) {
                break missingId;
            }

            id = R.id.text_container;
            FrameLayout textContainer = (FrameLayout) rootView.findViewById(id);
            if (textContainer == null) {
                break missingId;
            }

            id = R.id.video_container;
            FrameLayout videoContainer = (FrameLayout) rootView.findViewById(id);
            if (videoContainer == null) {
                break missingId;
            }

            id = R.id.video_fullscreen_button;
            ImageButton videoFullscreenButton = (ImageButton) rootView.findViewById(id);
            if (videoFullscreenButton == null) {
                break missingId;
            }

            id = R.id.video_player;
            VideoView videoPlayer = (VideoView) rootView.findViewById(id);
            if (videoPlayer == null) {
                break missingId;
            }

            // Reached only after all eleven lookups returned a view.
            return new DirectoryVideoBinding((FrameLayout) rootView, bottomMenu, containerBottomMenu,
                directoryItemBackground, directoryVideoDownloadProgress, directoryVideoDownloadStart,
                fragmentContentContainer, recyclerViewDirectoryDetails, textContainer, videoContainer,
                videoFullscreenButton, videoPlayer);
        }
        // getResourceName returns the full name, including package and type, so the message shows
        // the id in readable form rather than as a number.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as an immediate exception rather than as a null field. This
        // keeps the @NonNull promise on every field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
