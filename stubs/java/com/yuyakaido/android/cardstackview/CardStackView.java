// Stand-in for CardStackView 1.x (no served version): shows the adapter's cards as a stack, from
// the top index on; the top card follows the finger and, dragged past a third of the view, is
// swiped away in the direction it went (the top index moves past it, then the listener hears
// the direction); released earlier it goes back; a tap reports a click. When the adapter's data
// change (the app removes each swiped card), the stack starts again from its first card.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

public class CardStackView extends FrameLayout {
    public interface CardEventListener {
        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    /**
     * Fixed here, as are the threshold below and the scale and offset steps in showCards; the
     * library lets setters and XML attributes such as setVisibleCount and setSwipeThreshold change
     * them.
     */
    private static final int VISIBLE_COUNT = 3;
    private static final float SWIPE_THRESHOLD = 1f / 3;

    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            topIndex = 0;
            showCards();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private ArrayAdapter<?> adapter;
    private CardEventListener listener;
    private int topIndex;
    private View topCard;
    private float downX, downY;
    private boolean dragging;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCardEventListener(CardEventListener listener) {
        this.listener = listener;
    }

    public int getTopIndex() {
        return topIndex;
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        topIndex = 0;
        showCards();
    }

    private void showCards() {
        removeAllViews();
        topCard = null;
        if (adapter == null) return;
        int last = Math.min(adapter.getCount(), topIndex + VISIBLE_COUNT) - 1;
        for (int i = last; i >= topIndex; i--) { // the top card is added last, so it is drawn on top
            View card = adapter.getView(i, null, this);
            float depth = i - topIndex;
            card.setScaleX(1 - 0.04f * depth);
            card.setScaleY(1 - 0.04f * depth);
            card.setTranslationY(12 * depth * getResources().getDisplayMetrics().density);
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (i == topIndex) topCard = card;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                dragging = topCard != null && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop;
                return dragging;
            case MotionEvent.ACTION_UP: // a card's own view took the tap
                if (!dragging && topCard != null && listener != null) listener.onCardClicked(topIndex);
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null) return false;
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(dx, dy) <= touchSlop) return true;
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                topCard.setTranslationX(dx);
                topCard.setTranslationY(dy);
                topCard.setRotation(20 * dx / Math.max(1, getWidth()));
                if (listener != null) listener.onCardDragging(percent(dx, getWidth()), percent(dy, getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (listener != null) listener.onCardClicked(topIndex);
                    return true;
                }
                release(percent(dx, getWidth()), percent(dy, getHeight()));
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release(0, 0);
                return true;
            default:
                return true;
        }
    }

    private static float percent(float d, int size) {
        return Math.max(-1f, Math.min(1f, d / Math.max(1, size)));
    }

    private void release(float px, float py) {
        dragging = false;
        if (Math.max(Math.abs(px), Math.abs(py)) < SWIPE_THRESHOLD) {
            topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(150).start();
            if (listener != null) listener.onCardMovedToOrigin();
            return;
        }
        SwipeDirection direction = Math.abs(px) >= Math.abs(py)
                ? (px < 0 ? SwipeDirection.Left : SwipeDirection.Right)
                : (py < 0 ? SwipeDirection.Top : SwipeDirection.Bottom);
        // The swiped card disappears at once when the stack is rebuilt; the library first animates
        // it off the screen.
        topIndex++;
        showCards();
        if (listener != null) listener.onCardSwiped(direction);
    }
}
