/*
 * Fits the bitmap into the view centred with its aspect ratio kept, darkens everything outside the
 * crop frame and outlines the frame. The frame lives in bitmap pixels: onDraw recomputes scale and
 * the shown rectangle, toView maps the frame to the screen, and touch deltas are divided by scale
 * to map back. ACTION_DOWN picks a mode through hit, and drag applies each move in that mode,
 * keeping the frame inside the bitmap and no smaller than a tenth of its shorter side. getCropRect
 * and getCroppedBitmap read the frame back in whole pixels.
 */
package com.dortevik.vip_image_editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. Dragging inside the frame moves
 * it; dragging near a corner resizes it. The frame is kept in bitmap coordinates.
 */
public class CropImageView extends View {
    /**
     * Which part of the frame the current gesture changes; NONE between gestures or when the touch
     * missed the frame.
     */
    private static final int MOVE = 0, TOP_LEFT = 1, TOP_RIGHT = 2, BOTTOM_LEFT = 3, BOTTOM_RIGHT = 4, NONE = -1;
    private Bitmap bitmap;
    private final RectF crop = new RectF();
    /**
     * Where the bitmap lies in view pixels, set in onDraw.
     */
    private final RectF shown = new RectF();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint();
    /**
     * scale is view pixels per bitmap pixel from the last onDraw; lastX and lastY hold the
     * previous touch point.
     */
    private float scale = 1f, lastX, lastY;
    private int mode = NONE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.argb(140, 0, 0, 0));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4f);
    }

    /**
     * Sets the picture and the starting frame (the whole picture when rect is null).
     */
    public void setImage(Bitmap bitmap, Rect rect) {
        this.bitmap = bitmap;
        if (rect != null) crop.set(rect);
        else crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        requestLayout();
        invalidate();
    }

    public Rect getCropRect() {
        Rect r = new Rect();
        // Rounds to whole pixels, then intersect trims to the bitmap: a frame from 10.4 to 500.6
        // on a 500 px wide bitmap becomes 10 to 500.
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return r;
    }

    public Bitmap getCroppedBitmap() {
        Rect r = getCropRect();
        // Math.max(1, …) keeps createBitmap from receiving a zero width or height.
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        // A 1000×500 bitmap in a 500×500 view gives min(0.5, 1.0) = 0.5, shown as 500×250 with top
        // 125.
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2f, top = (getHeight() - bitmap.getHeight() * scale) / 2f;
        shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, shown, null);
        RectF c = toView(crop);
        // Bands above and below span the full width; the side bands cover only the frame's height,
        // so no area is darkened twice.
        canvas.drawRect(shown.left, shown.top, shown.right, c.top, shade);
        canvas.drawRect(shown.left, c.bottom, shown.right, shown.bottom, shade);
        canvas.drawRect(shown.left, c.top, c.left, c.bottom, shade);
        canvas.drawRect(c.right, c.top, shown.right, c.bottom, shade);
        canvas.drawRect(c, frame);
    }

    private RectF toView(RectF r) {
        return new RectF(shown.left + r.left * scale, shown.top + r.top * scale, shown.left + r.right * scale, shown.top + r.bottom * scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) return false;
        float x = e.getX(), y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // hit works in view coordinates, hence toView; returning false on a miss means the
                // rest of that gesture isn't sent here.
                mode = hit(toView(crop), x, y);
                lastX = x;
                lastY = y;
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                // At scale 0.5 a 10 px finger move is 20 bitmap pixels; lastX and lastY advance
                // every move, so deltas don't add up twice.
                float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
                lastX = x;
                lastY = y;
                drag(dx, dy);
                invalidate();
                return true;
            default:
                // UP, CANCEL and any other action end the gesture.
                mode = NONE;
                return true;
        }
    }

    private int hit(RectF c, float x, float y) {
        // Within 48 view pixels of two edges counts as a corner; corners are tested before the
        // inside, so touching near a corner resizes rather than moves.
        float slop = 48f;
        boolean l = Math.abs(x - c.left) < slop, r = Math.abs(x - c.right) < slop;
        boolean t = Math.abs(y - c.top) < slop, b = Math.abs(y - c.bottom) < slop;
        if (l && t) return TOP_LEFT;
        if (r && t) return TOP_RIGHT;
        if (l && b) return BOTTOM_LEFT;
        if (r && b) return BOTTOM_RIGHT;
        return c.contains(x, y) ? MOVE : NONE;
    }

    private void drag(float dx, float dy) {
        // min is the smallest frame side: 50 px for a 1000×500 bitmap.
        float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(w, h) / 10f;
        switch (mode) {
            case MOVE:
                // Clamps the move so the frame stays inside with its size unchanged: with left at
                // 30, dx -50 becomes -30.
                dx = Math.max(-crop.left, Math.min(dx, w - crop.right));
                dy = Math.max(-crop.top, Math.min(dy, h - crop.bottom));
                crop.offset(dx, dy);
                break;
            case TOP_LEFT:
                // Each edge is clamped to the bitmap edge and to min from the opposite edge: left
                // 100, right 200, min 50, dx +80 gives min(180, 150) = 150.
                crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
                crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
                break;
            case TOP_RIGHT:
                crop.right = Math.min(w, Math.max(crop.right + dx, crop.left + min));
                crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
                break;
            case BOTTOM_LEFT:
                crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
                crop.bottom = Math.min(h, Math.max(crop.bottom + dy, crop.top + min));
                break;
            case BOTTOM_RIGHT:
                crop.right = Math.min(w, Math.max(crop.right + dx, crop.left + min));
                crop.bottom = Math.min(h, Math.max(crop.bottom + dy, crop.top + min));
                break;
            default:
        }
    }
}
