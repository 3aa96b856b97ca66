/*
 * slideDown measures the view's natural height at its parent's width and animates the layout
 * height from 1 px up to it, ending on WRAP_CONTENT; slideUp animates from the current measured
 * height down to 0, then sets GONE and restores WRAP_CONTENT. Both last about 1 ms per dp of
 * height, never under 150 ms.
 */
package com.dortevik.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows a view by growing it downwards from height 0 (slideDown) and hides it by shrinking it
 * upwards to 0 (slideUp), e.g. the "pull to refresh" hint bars of the home lists.
 */
public final class ViewAnimatorSlideUpDown {

    private static final float DP_PER_MS = 1f;

    private ViewAnimatorSlideUpDown() {
    }

    public static void slideDown(final View view) {
        if (view == null) {
            return;
        }
        // Width is EXACTLY the parent's width so wrapping text measures at its real height; height
        // is UNSPECIFIED to get the full content height.
        view.measure(((View) view.getParent()) != null
                        ? View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Set to 1 px before the view becomes visible, so it doesn't show at full height before
        // the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame returns to WRAP_CONTENT so later content changes can resize the
                // view; before that, 200 px at 0.25 gives 50 px, never below 1.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, targetHeight));
        view.startAnimation(animation);
    }

    public static void slideUp(final View view) {
        if (view == null) {
            return;
        }
        // Uses the last measurement; a view never measured gives 0, which lasts the 150 ms
        // minimum.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // Restoring WRAP_CONTENT after GONE lets the next show start from the natural
                    // height.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // 200 px at 0.25 gives 150 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration(view, initialHeight));
        view.startAnimation(animation);
    }

    private static long duration(View view, int heightPx) {
        float density = view.getContext().getResources().getDisplayMetrics().density;
        // Pixels to dp, taken as ms: 600 px at density 3 is 200 ms; 300 px is 100, raised to 150.
        return Math.max(150L, (long) (heightPx / density / DP_PER_MS));
    }
}
