/*
 * Checks, for both PaddingItemDecoration classes, the offsets each item gets in a three-column
 * grid and in a horizontal list. Edges take their own padding and every inner side takes half of
 * between, which is 5.
 */
package com.torvovio.mockapp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Both decorations, core's and model/widgets', with between 10, top 1, right 2, bottom 3, left 4.
 */
@RunWith(RobolectricTestRunner.class)
public class PaddingItemDecorationTest {

    /**
     * Idling the main looper runs the pending layout pass, so the children exist before their
     * offsets are read.
     */
    private static RecyclerView laidOut(RecyclerView.ItemDecoration decoration, boolean grid, int items) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(grid
                ? new GridLayoutManager(activity, 3)
                : new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Grid items are 50 px tall; items of the horizontal list are 50 px wide.
        list.setAdapter(TestLists.items(items, 50, grid));
        list.addItemDecoration(decoration);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    // left, top, right, bottom
    private static int[] offsets(RecyclerView list, int position) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        View child = manager.findViewByPosition(position);
        return new int[]{manager.getLeftDecorationWidth(child), manager.getTopDecorationHeight(child),
                manager.getRightDecorationWidth(child), manager.getBottomDecorationHeight(child)};
    }

    @Test
    public void gridAndHorizontalListGetEdgeAndInnerOffsets() {
        for (RecyclerView.ItemDecoration decoration : List.of(
                new PaddingItemDecoration(10, 1, 2, 3, 4),
                new com.torvovio.mockapp.core.model.widgets.PaddingItemDecoration(10, 1, 2, 3, 4))) {
            // Seven items in three columns: the last row holds position 6 alone
            RecyclerView grid = laidOut(decoration, true, 7);
            // Position 0 sits in the first column of the first row: left edge 4, top edge 1, and 5
            // on the inner right and bottom.
            assertArrayEquals(new int[]{4, 1, 5, 5}, offsets(grid, 0));
            assertArrayEquals(new int[]{5, 1, 2, 5}, offsets(grid, 2));
            assertArrayEquals(new int[]{5, 5, 5, 5}, offsets(grid, 4));
            // Position 5 ends the middle row: its right side is the edge, 2, and its bottom stays
            // inner because position 6 lies below it.
            assertArrayEquals(new int[]{5, 5, 2, 5}, offsets(grid, 5));
            // Position 6 is alone on the last row: left edge 4, bottom edge 3, and inner 5 above
            // and to the right.
            assertArrayEquals(new int[]{4, 5, 5, 3}, offsets(grid, 6));

            RecyclerView row = laidOut(decoration, false, 3);
            // In one row every item gets the top 1 and the bottom 3; only the first gets left 4
            // and only the last gets right 2.
            assertArrayEquals(new int[]{4, 1, 5, 3}, offsets(row, 0));
            assertArrayEquals(new int[]{5, 1, 5, 3}, offsets(row, 1));
            assertArrayEquals(new int[]{5, 1, 2, 3}, offsets(row, 2));
        }
    }
}
