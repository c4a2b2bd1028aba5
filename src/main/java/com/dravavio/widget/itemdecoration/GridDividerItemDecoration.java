package com.dravavio.widget.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the cells of a vertical GridLayoutManager grid, none on the outer edges. Every
 * column keeps the same width: column i gets i * spacing / spanCount on its left and the rest of
 * its share on its right, so two neighbours always add up to spacing.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridDividerItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();
        // Layout position, since the adapter position is NO_POSITION for items being removed.
        int position = parent.getChildLayoutPosition(view);
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        int spanSize = lookup.getSpanSize(position);
        outRect.left = spanIndex * spacing / spanCount;
        outRect.right = spacing - (spanIndex + spanSize) * spacing / spanCount;
        // Only rows after the first get a gap above.
        outRect.top = lookup.getSpanGroupIndex(position, spanCount) > 0 ? spacing : 0;
        outRect.bottom = 0;
    }
}
