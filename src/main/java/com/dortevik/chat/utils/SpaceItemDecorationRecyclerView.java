/*
 * Adds a fixed pixel gap under each item; RecyclerView calls getItemOffsets for every child when
 * laying out.
 */
package com.dortevik.chat.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical space below every item of a list or grid.
 */
public class SpaceItemDecorationRecyclerView extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecorationRecyclerView(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom is set, so the last item also gets the gap; RecyclerView clears the rect
        // to zero before each call, so the other sides stay 0.
        outRect.bottom = space;
    }
}
