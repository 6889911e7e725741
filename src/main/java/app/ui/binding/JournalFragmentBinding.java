/*
 * Binds the fragment_journal layout to typed references to a content container, a background
 * image, a RecyclerView and its SwipeRefreshLayout, all under a FrameLayout root. inflate builds
 * the tree and passes its root to bind. bind casts the root first and then finds the four children
 * in order. It either returns the binding or throws, naming the first missing id. The constructor
 * takes the root twice, once as rootView and once as rootLayout.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galsatia.apps.redmountain.R;

public final class JournalFragmentBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final FrameLayout fragmentContentContainer;

    @NonNull
    public final ImageView journalFragmentBackgroundImage;

    @NonNull
    public final RecyclerView journalFragmentRecyclerView;

    @NonNull
    public final SwipeRefreshLayout journalFragmentSwipeToRefresh;

    // rootLayout is accepted but not stored.
    public JournalFragmentBinding(@NonNull FrameLayout rootView,
        @NonNull FrameLayout rootLayout,
        @NonNull FrameLayout fragmentContentContainer,
        @NonNull ImageView journalFragmentBackgroundImage,
        @NonNull RecyclerView journalFragmentRecyclerView,
        @NonNull SwipeRefreshLayout journalFragmentSwipeToRefresh) {
        // rootView is the only root kept, and getRoot returns it.
        this.rootView = rootView;
        this.fragmentContentContainer = fragmentContentContainer;
        this.journalFragmentBackgroundImage = journalFragmentBackgroundImage;
        this.journalFragmentRecyclerView = journalFragmentRecyclerView;
        this.journalFragmentSwipeToRefresh = journalFragmentSwipeToRefresh;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static JournalFragmentBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_journal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static JournalFragmentBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a non-FrameLayout root fails with ClassCastException
        // even if every child is present.
        FrameLayout rootLayout = (FrameLayout) rootView;
        // Each lookup records its id so that a missing view can be reported by name below.
        int id;
        missingId: {
            // Lookups go container, background, recycler, swipe layout. For example, with only the
            // swipe layout absent, three succeed and the error names
            // journalFragmentSwipeToRefresh.
            id = R.id.fragmentContentContainer;
            FrameLayout fragmentContentContainer = (FrameLayout) rootView.findViewById(id);
            if (fragmentContentContainer == null) {
                break missingId;
            }

            id = R.id.journalFragmentBackgroundImage;
            ImageView journalFragmentBackgroundImage = (ImageView) rootView.findViewById(id);
            if (journalFragmentBackgroundImage == null) {
                break missingId;
            }

            id = R.id.journalFragmentRecyclerView;
            // A view with this id but of another class throws ClassCastException here rather than
            // the missing-view error.
            RecyclerView journalFragmentRecyclerView = (RecyclerView) rootView.findViewById(id);
            if (journalFragmentRecyclerView == null) {
                break missingId;
            }

            id = R.id.journalFragmentSwipeToRefresh;
            SwipeRefreshLayout journalFragmentSwipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(id);
            if (journalFragmentSwipeToRefresh == null) {
                break missingId;
            }

            // The same root object fills both root parameters; only the first is stored.
            return new JournalFragmentBinding(rootLayout, rootLayout, fragmentContentContainer,
                journalFragmentBackgroundImage, journalFragmentRecyclerView,
                journalFragmentSwipeToRefresh);
        }
        // id is set by the failed lookup, so the message always names a child, never the root.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
