/*
 * Draws a red band with the label behind a row while it is swiped left, then lets ItemTouchHelper
 * slide the row itself; dragging to reorder is off, and a finished swipe goes to the subclass's
 * onSwiped.
 */
package com.dortevik.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe a row to the left to delete it: while swiping, a red band with the given label shows
 * behind the row. The subclass decides in onSwiped what deleting means.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final String label;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeToDeleteCallback(String label) {
        // No drag directions (0) and LEFT as the only swipe direction, so rows can't be reordered
        // and a right swipe does nothing.
        super(0, ItemTouchHelper.LEFT);
        this.label = label;
        background.setColor(Color.parseColor("#D32F2F"));
        text.setColor(Color.WHITE);
        // With right alignment the x given to drawText is the label's right edge, keeping it 16 dp
        // in from the row's right side.
        text.setTextAlign(Paint.Align.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is negative only during a left swipe; at rest (dX 0) no band is drawn.
        if (dX < 0) {
            // The band covers only the uncovered strip: a row ending at x 1080 with dX -300 gets a
            // band from 780 to 1080.
            c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), background);
            float density = recyclerView.getResources().getDisplayMetrics().density;
            text.setTextSize(16 * density);
            // ascent is negative, so subtracting half of descent plus ascent puts the baseline
            // where the glyphs sit centred on the row's middle.
            float y = item.getTop() + item.getHeight() / 2f - (text.descent() + text.ascent()) / 2f;
            c.drawText(label == null ? "" : label, item.getRight() - 16 * density, y, text);
        }
        // The super call moves the row by dX, so the band drawn first stays behind it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
