/*
 * Fades in the ImageView children of this layout one after another, in reverse order, as a
 * repeating sequence. The first layout pass that finds children builds and starts an animator set,
 * keeps it in a field and sets a flag. Detaching clears the flag and cancels that set. A layout
 * pass after reattaching then builds a new set.
 */
package com.calnelix.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnimatingArrowsLayout extends LinearLayout {
    private boolean isAnimationStarted;
    private AnimatorSet animatorSet;

    public AnimatingArrowsLayout(Context context) {
        super(context);
    }

    public AnimatingArrowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingArrowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimatingArrowsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isAnimationStarted) {
            manageAimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before cancel because cancel also fires onAnimationEnd, whose
        // restart check reads the flag. In the other order the set would start again right after
        // being cancelled.
        isAnimationStarted = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void manageAimation() {
        int childCount = getChildCount();
        if (childCount > 0) {
            isAnimationStarted = true;
        }
        // Both loops below add an animator for every ImageView. With arrows A, B and C the list is
        // A, B, C, A, B, C. After reversal the fades run C, B, A, C, B, A at 250 ms each: 1500 ms
        // after the 600 ms start delay.
        List<Animator> appearAnimatorList = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof ImageView) {
                // Starting from 0 means each arrow turns fully transparent when its turn comes and
                // stays fully opaque once its fade ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(childAt, View.ALPHA, 0f, 1f);
                animator.setDuration(250);
                appearAnimatorList.add(animator);
            }
        }
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt instanceof ImageView) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(childAt, View.ALPHA, 0f, 1f);
                animator.setDuration(250);
                appearAnimatorList.add(animator);
            }
        }
        // Restarting from onAnimationEnd loops while visible and attached; once the view is hidden, it
        // runs once more and stops, and detaching cancels it.
        final AnimatorSet set = new AnimatorSet();
        animatorSet = set;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimationStarted && getVisibility() == View.VISIBLE) {
                    set.start();
                }

            }
        });
        set.setStartDelay(600);

        Collections.reverse(appearAnimatorList);
        // Chain the animators so each one runs after the previous in the reversed list.
        for (int i = 0; i < appearAnimatorList.size() - 1; i++) {
            set.play(appearAnimatorList.get(i)).before(appearAnimatorList.get(i + 1));
        }
        set.start();
    }
}
