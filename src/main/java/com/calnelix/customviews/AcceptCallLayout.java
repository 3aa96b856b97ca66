/*
 * Makes the first ImageView child of this LinearLayout jump and shake in a repeating cycle. The
 * cycle starts on the first layout pass that finds any child. That pass sets a flag so later
 * passes don't start a second cycle. The cycle restarts itself from its own end callback.
 */
package com.calnelix.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AcceptCallLayout extends LinearLayout {
    private Context mContext;
    /**
     * True once a cycle has been started. It guards onLayout, which runs on every layout pass.
     */
    private boolean isAnimationStarted;
    private int count;

    public AcceptCallLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AcceptCallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AcceptCallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AcceptCallLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!isAnimationStarted) {
            vibrateAnimation();
        }
    }

    private void vibrateAnimation() {
        int childCount = getChildCount();
        // With no children the flag stays false, so a later layout pass tries again once children
        // exist.
        if (childCount > 0) {
            isAnimationStarted = true;
        }
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            // Only the first ImageView is animated; the break skips any later ones.
            if (childAt instanceof ImageView) {
                startAnimation(childAt);
                break;
            }
        }
    }

    private void startAnimation(View view) {
        view.clearAnimation();
        // The jump sets no duration, so it uses ObjectAnimator's 300 ms default. One cycle is the
        // 500 ms start delay, 300 ms up by 50 px, 4 × 250 ms = 1000 ms of sideways shake, 250 ms
        // back and 600 ms down: 2650 ms in all.
        final ObjectAnimator jump = ObjectAnimator.ofFloat(view, "translationY", 0f, -50f);
        final ObjectAnimator fall = ObjectAnimator.ofFloat(view, "translationY", -50f, 0f);
        fall.setDuration(600);
        fall.setInterpolator(new DecelerateInterpolator());

        fall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        final ObjectAnimator right = ObjectAnimator.ofFloat(view, "translationX", 0f, 5f);
        right.setDuration(250);
        // A repeat count of 3 runs the 0 to 5 px step four times, and each run restarts from 0.
        right.setRepeatCount(3);

        final ObjectAnimator left = ObjectAnimator.ofFloat(view, "translationX", 5f, 0f);
        left.setDuration(250);


        final AnimatorSet jumpFall = new AnimatorSet();
        jumpFall.setStartDelay(500);
        jumpFall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation restarts itself from its end callback, and this visibility and
                // window check is the only thing that ends the loop.
                if (getVisibility() == View.VISIBLE && getWindowToken() != null) {
                    jumpFall.start();
                } else {
                    if (getWindowToken() == null) {
                        // Detached: let a layout pass after reattaching start the loop again.
                        isAnimationStarted = false;
                    }
                    jumpFall.cancel();
                }
            }
        });
        jumpFall.playSequentially(jump, right, left, fall);
        jumpFall.start();
    }
}
