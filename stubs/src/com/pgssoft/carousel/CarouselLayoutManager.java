// Stand-in for the carousel layout manager library (no Maven registry serves it): lays the items out in a
// horizontal row with the centre item in the middle of the list; only the members the app calls.
package com.pgssoft.carousel;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /** Told, after every layout pass, how far (in items) each child is from the centre. */
    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff);
    }

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    private int itemWidth;
    /** Pixels scrolled; item i is in the centre when scrollOffset == i * itemWidth. */
    private int scrollOffset;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public int getCenterItemPosition() {
        if (itemWidth == 0 || getItemCount() == 0) {
            return 0;
        }
        return Math.min(Math.round(scrollOffset / (float) itemWidth), getItemCount() - 1);
    }

    /** Pixels still to scroll so that the nearest item sits exactly in the centre. */
    int getOffsetToCenter() {
        return getCenterItemPosition() * itemWidth - scrollOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        itemWidth = 0;
        scrollOffset = 0;
        removeAllViews();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (itemWidth == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(first);
            removeAndRecycleView(first, recycler);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = pendingPosition * itemWidth;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        scrollOffset = clamp(scrollOffset, state);
        fill(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || itemWidth == 0) {
            return 0;
        }
        int target = clamp(scrollOffset + dx, state);
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDxToMakeVisible(View view, int snapPreference) {
                return getWidth() / 2 - (getDecoratedLeft(view) + getDecoratedRight(view)) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(Math.signum(targetPosition * itemWidth - scrollOffset), 0);
    }

    private int clamp(int offset, RecyclerView.State state) {
        return Math.max(0, Math.min(offset, (state.getItemCount() - 1) * itemWidth));
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        float center = scrollOffset / (float) itemWidth;
        int first = Math.max(0, (int) Math.floor(center) - maxVisibleItems);
        int last = Math.min(state.getItemCount() - 1, (int) Math.ceil(center) + maxVisibleItems);
        for (int position = first; position <= last; position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int left = getWidth() / 2 - itemWidth / 2 + position * itemWidth - scrollOffset;
            int top = getPaddingTop();
            layoutDecorated(child, left, top, left + itemWidth, top + getDecoratedMeasuredHeight(child));
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, position - center);
            }
        }
        for (RecyclerView.ViewHolder scrapped : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(scrapped.itemView);
        }
    }
}
