/*
 * Adds spacing around each item of a RecyclerView laid out by a LinearLayoutManager or
 * GridLayoutManager. An item side on an outer edge of the list gets that edge's padding, and a
 * side facing another item gets half the between padding, so two neighbours together make about
 * the full gap. In vertical lists the column index decides left and right and the row decides top
 * and bottom; horizontal lists swap these roles. The extra top and bottom values, zero until set,
 * are added to the outer top and bottom padding. Other layout managers get no offsets.
 */
package com.torvovio.mockapp.core.model.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/*
 * Padding style RecyclerView.
 */

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private int paddingBetween;
    /**
     * Kept equal to paddingBetween / 2 by the constructors and setPaddingBetween; integer division
     * drops the remainder, so 9 gives 4 on each side and a gap of 8.
     */
    private int paddingBetweenHalf;

    private int paddingTop;

    private int paddingRight;

    private int paddingBottom;

    private int paddingLeft;

    /**
     * Zero unless set; added to paddingTop on items that touch the top edge.
     */
    private int paddingTopExtra;

    /**
     * Zero unless set; added to paddingBottom on items that touch the bottom edge.
     */
    private int paddingBottomExtra;

    /**
     * Uses one value for the gap and all four outer edges; the extra paddings stay zero.
     */
    public PaddingItemDecoration(int paddingAll) {
        this.paddingBetween = paddingAll;
        this.paddingBetweenHalf = paddingAll / 2;
        this.paddingTop = paddingAll;
        this.paddingRight = paddingAll;
        this.paddingBottom = paddingAll;
        this.paddingLeft = paddingAll;
    }

    public PaddingItemDecoration(int paddingBetween, int paddingTop, int paddingRight, int paddingBottom, int paddingLeft) {
        this.paddingBetween = paddingBetween;
        this.paddingBetweenHalf = paddingBetween / 2;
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

    /**
     * Recomputes the half value as well; without it, offsets would keep using the old gap.
     */
    public void setPaddingBetween(int paddingBetween) {
        this.paddingBetween = paddingBetween;
        this.paddingBetweenHalf = paddingBetween / 2;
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
        // Uses the layout position, so the edge tests follow the order currently laid out.
        int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Without an adapter, itemCount is 0.
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();


        // A plain LinearLayoutManager counts as one column. Orientation stays -1 for managers that
        // are not a LinearLayoutManager, which reaches the default case and leaves outRect as it
        // came in.
        int columnCount = 1, orientation = -1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // GridLayoutManager extends LinearLayoutManager, so grids also get their orientation here.
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }
        switch (orientation) {
            case OrientationHelper.HORIZONTAL:
                // Here the span runs top to bottom: t and b mark the first and last item in a span
                // group, l the first group and r the last. The last group holds itemCount %
                // columnCount items, or a full columnCount when that is zero; with 7 items in 3
                // spans it starts at position 6, and with 6 items at position 3.
                boolean t = pos % columnCount == 0, b = pos % columnCount == columnCount - 1, l = pos < columnCount, r = pos >= itemCount - (itemCount % columnCount == 0 ? columnCount : itemCount % columnCount);

                if (t) outRect.top = paddingTop + paddingTopExtra;
                else outRect.top = paddingBetweenHalf;

                if (b) outRect.bottom = paddingBottom + paddingBottomExtra;
                else outRect.bottom = paddingBetweenHalf;

                if (l) outRect.left = paddingLeft;
                else outRect.left = paddingBetweenHalf;

                if (r) outRect.right = paddingRight;
                else outRect.right = paddingBetweenHalf;
                break;
            case OrientationHelper.VERTICAL:
                // The booleans declared in the horizontal case share the switch block's scope and
                // are assigned fresh here. With 3 columns and 7 items, position 4 gives 4 % 3 = 1,
                // is not below 3 and is not at or past 6, so all four sides get
                // paddingBetweenHalf.
                l = pos % columnCount == 0;
                r = pos % columnCount == columnCount - 1;
                t = pos < columnCount;
                b = pos >= itemCount - (itemCount % columnCount == 0 ? columnCount : itemCount % columnCount);

                if (t) outRect.top = paddingTop + paddingTopExtra;
                else outRect.top = paddingBetweenHalf;

                if (b) outRect.bottom = paddingBottom + paddingBottomExtra;
                else outRect.bottom = paddingBetweenHalf;

                if (l) outRect.left = paddingLeft;
                else outRect.left = paddingBetweenHalf;

                if (r) outRect.right = paddingRight;
                else outRect.right = paddingBetweenHalf;
                break;
            default:
                break;
        }
    }
}
