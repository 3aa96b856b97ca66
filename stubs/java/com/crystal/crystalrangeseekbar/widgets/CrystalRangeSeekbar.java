// Stand-in for the crystal range seekbar (no served version): a bar with two thumbs that picks a
// whole-number range between android:min and android:max of its layout (0 and 100 when not
// given); dragging a thumb, or apply() after setting start values, reports the range.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final int minValue;
    private final int maxValue;
    private float minStart;
    private float maxStart;
    private int selectedMin;
    private int selectedMax;
    private boolean draggingMin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub takes the range from android:min and android:max. The real Crystal seekbar
        // reads its own min_value and max_value attributes, and this stub ignores those.
        minValue = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "min", 0);
        maxValue = Math.max(minValue + 1, attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID, "max", 100));
        minStart = selectedMin = minValue;
        maxStart = selectedMax = maxValue;
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStart = value;
        return this;
    }

    /** Moves the thumbs to the start values and reports the range. */
    public void apply() {
        selectedMin = clamp(Math.round(Math.min(minStart, maxStart)));
        selectedMax = clamp(Math.round(Math.max(minStart, maxStart)));
        invalidate();
        report();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(0xFFC0C0C0);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(0xFFE91E63);
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
        canvas.drawCircle(xOf(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(xOf(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(x - xOf(selectedMin)) < Math.abs(x - xOf(selectedMax))
                        || (selectedMin == selectedMax && x < xOf(selectedMin));
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nearer thumb there
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int value = clamp(Math.round(minValue + (x - left()) / (right() - left()) * (maxValue - minValue)));
                if (draggingMin) selectedMin = Math.min(value, selectedMax);
                else selectedMax = Math.max(value, selectedMin);
                invalidate();
                report();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void report() {
        if (listener != null) listener.valueChanged(selectedMin, selectedMax);
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return Math.max(left() + 1, getWidth() - getPaddingRight() - thumbRadius);
    }

    private float xOf(int value) {
        return left() + (right() - left()) * (value - minValue) / (maxValue - minValue);
    }
}
