// Stand-in for the carousel layout manager library (no Maven registry serves it): shrinks the items the
// further they are from the centre; only the members the app calls.
package com.pgssoft.carousel;

import android.view.View;

public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {
    @Override
    public void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = 1f / (1f + 0.3f * Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
