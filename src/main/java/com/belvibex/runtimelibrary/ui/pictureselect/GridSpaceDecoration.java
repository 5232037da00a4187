/*
 * Adds spacing around items in a grid RecyclerView: every item gets space on its left and bottom,
 * items in the last column also on their right, and items in the first row also on top.
 */
package com.belvibex.runtimelibrary.ui.pictureselect;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    /** 条目之间的间距 */
    private final int mSpace;

    public GridSpaceDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 设置上下左右的间距
        int position = parent.getChildAdapterPosition(view);
        // Works only with a GridLayoutManager; any other layout manager makes this cast throw.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // 右边的间距
        if ((position + 1) % spanCount == 0) {
            // With 3 columns, positions 2, 5 and 8 end their row and get a right gap, so the outer
            // edge matches the left one.
            outRect.right = mSpace;
        }
        // 头部间距
        if (position < spanCount) {
            // Positions below the column count, 0 to 2 with 3 columns, form the first row.
            outRect.top = mSpace;
        }
        outRect.bottom = mSpace;
        outRect.left = mSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
