/*
 * Spaces RecyclerView items so that edges on the list's outer border get the configured outer
 * padding, and shared edges get half the between-gap on each side. Adjacent items therefore add up
 * to the full gap. Column count comes from a GridLayoutManager's span count, or is 1 otherwise.
 * Orientation comes from any LinearLayoutManager. In vertical lists the column index maps to
 * left/right and the row to top/bottom, while horizontal lists swap these roles. Other layout
 * managers get orientation -1, match neither case and receive no offsets.
 */
package com.torvovio.mockapp.core;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The half is cached and kept in step by both constructors and setPaddingBetween; integer
     * division drops odd remainders, so a gap of 5 becomes 2 + 2 = 4.
     */
    private int paddingBetween, paddingBetweenHalf;
    /**
     * The extras default to 0 and are added only on the outermost top or bottom edge, on top of
     * the plain outer padding.
     */
    private int paddingTop, paddingTopExtra;
    private int paddingRight;
    private int paddingBottom, paddingBottomExtra;
    private int paddingLeft;

    public PaddingItemDecoration(int paddingAll) {
        this.paddingBetween = paddingAll;
        paddingBetweenHalf = paddingAll / 2;

        this.paddingTop = paddingAll;
        this.paddingRight = paddingAll;
        this.paddingBottom = paddingAll;
        this.paddingLeft = paddingAll;
    }

    public PaddingItemDecoration(int paddingBetween, int paddingTop, int paddingRight, int paddingBottom, int paddingLeft) {
        this.paddingBetween = paddingBetween;
        paddingBetweenHalf = paddingBetween / 2;

        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingBetween() {
        return paddingBetween;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingBetween(int paddingBetween) {
        this.paddingBetween = paddingBetween;
        paddingBetweenHalf = paddingBetween / 2;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTopExtra(int paddingTopExtra) {
        this.paddingTopExtra = paddingTopExtra;
    }

    public int getPaddingTopExtra() {
        return paddingTopExtra;
    }

    public int getPaddingBottomExtra() {
        return paddingBottomExtra;
    }

    public void setPaddingBottomExtra(int paddingBottomExtra) {
        this.paddingBottomExtra = paddingBottomExtra;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // Layout position is read from the view's layout params rather than the adapter position,
        // so it matches what is laid out in this pass.
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // With no adapter, itemCount is 0 and, for one column, the last-group threshold becomes
        // -1, so every item counts as last.
        final int itemCount = parent.getAdapter()==null?0:parent.getAdapter().getItemCount();
        final int columnCount;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // The column index is pos modulo span count, which matches the grid only when each
            // item takes one span.
            columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        } else {
            columnCount = 1;
        }

        final int orientation;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        } else {
            orientation = -1;
        }

        switch (orientation) {
            case OrientationHelper.HORIZONTAL: {
                // Horizontally, the index within a span group runs top to bottom and the group
                // index runs left to right.
                boolean t = (pos % columnCount) == 0;
                boolean b = (pos % columnCount) == columnCount - 1;
                boolean l = pos < columnCount;
                // The last group holds itemCount % columnCount items, or a full columnCount when
                // the division is exact; e.g. 7 items over 3 spans gives a threshold of 7 - 1 = 6,
                // so only position 6 is on the right edge.
                boolean r = pos >= itemCount - (itemCount%columnCount==0?columnCount:(itemCount%columnCount));

                if (t) {
                    outRect.top = paddingTop + paddingTopExtra;
                } else {
                    outRect.top = paddingBetweenHalf;
                }

                if (b) {
                    outRect.bottom = paddingBottom + paddingBottomExtra;
                } else {
                    outRect.bottom = paddingBetweenHalf;
                }

                if (l) {
                    outRect.left = paddingLeft;
                } else {
                    outRect.left = paddingBetweenHalf;
                }

                if (r) {
                    outRect.right = paddingRight;
                } else {
                    outRect.right = paddingBetweenHalf;
                }

                break;
            }
            case OrientationHelper.VERTICAL: {
                boolean l = (pos % columnCount) == 0;
                boolean r = (pos % columnCount) == columnCount - 1;
                boolean t = pos < columnCount;
                // With 6 items over 3 columns, 6 % 3 == 0 gives a threshold of 6 - 3 = 3, so
                // positions 3 to 5 form the bottom row.
                boolean b = pos >= itemCount - (itemCount%columnCount==0?columnCount:(itemCount%columnCount));

                if (t) {
                    outRect.top = paddingTop + paddingTopExtra;
                } else {
                    outRect.top = paddingBetweenHalf;
                }

                if (b) {
                    outRect.bottom = paddingBottom + paddingBottomExtra;
                } else {
                    outRect.bottom = paddingBetweenHalf;
                }

                if (l) {
                    outRect.left = paddingLeft;
                } else {
                    outRect.left = paddingBetweenHalf;
                }

                if (r) {
                    outRect.right = paddingRight;
                } else {
                    outRect.right = paddingBetweenHalf;
                }
                break;
            }
        }
    }
}
