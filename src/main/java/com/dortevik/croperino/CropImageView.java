package com.dortevik.croperino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the bitmap fitted to the view with a crop frame over it. Dragging inside the frame moves
 * it; when scalable, dragging its lower-right corner resizes it, keeping the aspect ratio.
 */
public class CropImageView extends View {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private boolean scalable = true;
    private float aspect = 1f;
    private boolean resizing;
    private float lastX, lastY;
    private final float handle;

    public CropImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
        handle = 32 * getResources().getDisplayMetrics().density;
    }

    public void setImage(Bitmap bitmap, boolean scalable, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        this.scalable = scalable;
        this.aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY : 0f;
        frame.setEmpty();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.setEmpty();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        imageRect.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
        if (frame.isEmpty()) {
            float w = imageRect.width() * 0.8f;
            float h = aspect > 0 ? w / aspect : imageRect.height() * 0.8f;
            if (h > imageRect.height() * 0.8f) {
                h = imageRect.height() * 0.8f;
                w = aspect > 0 ? h * aspect : w;
            }
            frame.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                    imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        layoutImage();
        canvas.drawBitmap(bitmap, matrix, null);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resizing = scalable && Math.abs(x - frame.right) < handle && Math.abs(y - frame.bottom) < handle;
                lastX = x;
                lastY = y;
                return resizing || frame.contains(x, y);
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                if (resizing) {
                    resize(dx, dy);
                } else {
                    move(dx, dy);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void move(float dx, float dy) {
        dx = Math.max(imageRect.left - frame.left, Math.min(dx, imageRect.right - frame.right));
        dy = Math.max(imageRect.top - frame.top, Math.min(dy, imageRect.bottom - frame.bottom));
        frame.offset(dx, dy);
    }

    private void resize(float dx, float dy) {
        float min = handle * 2;
        float w = Math.max(min, Math.min(frame.width() + dx, imageRect.right - frame.left));
        float h = Math.max(min, Math.min(frame.height() + dy, imageRect.bottom - frame.top));
        if (aspect > 0) {
            if (w / aspect > imageRect.bottom - frame.top) w = (imageRect.bottom - frame.top) * aspect;
            h = w / aspect;
        }
        frame.right = frame.left + w;
        frame.bottom = frame.top + h;
    }

    /** The part of the bitmap under the frame. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        layoutImage();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF source = new RectF(frame);
        inverse.mapRect(source);
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        if (width <= 0 || height <= 0) return bitmap;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
