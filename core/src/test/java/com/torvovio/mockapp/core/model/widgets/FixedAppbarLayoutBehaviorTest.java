/*
 * Tests FixedAppbarLayoutBehavior on an AppBarLayout inside a CoordinatorLayout, above a
 * RecyclerView that uses the scrolling-view behavior. listUnderLiftableBar builds that hierarchy,
 * makes the bar liftable through PropModel, sets it as the content of a started activity and
 * drains the main looper, so layout has run before a test scrolls. The tests check that the bar's
 * elevation follows the list's scroll position, and whether a vertical nested scroll starts for a
 * long list and for a two-item list.
 */
package com.torvovio.mockapp.core.model.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.torvovio.mockapp.core.R;
import com.torvovio.mockapp.core.TestLists;
import com.torvovio.mockapp.core.model.props.PropModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixedAppbarLayoutBehaviorTest {
    /**
     * Set by listUnderLiftableBar so that the tests can read the bar's elevation.
     */
    private AppBarLayout appBar;

    private RecyclerView listUnderLiftableBar(int items) {
        // Wraps the application in MockAppTheme, so the Material views take their attributes from
        // that theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.MockAppTheme);
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        appBar = new AppBarLayout(context);
        CoordinatorLayout.LayoutParams barParams =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56);
        barParams.setBehavior(new FixedAppbarLayoutBehavior());
        coordinator.addView(appBar, barParams);
        PropModel.APPBAR_LIFTABLE.setProp(appBar, true);

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The item count decides whether the list can scroll: the tests use 40 items to overflow
        // the screen and 2 items to fit on it.
        list.setAdapter(TestLists.items(items, 50, true));
        CoordinatorLayout.LayoutParams listParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        coordinator.addView(list, listParams);

        Robolectric.buildActivity(Activity.class).setup().get().setContentView(coordinator);
        // Runs the posted layout passes so that view sizes are set before the first scroll.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void liftableBarRisesWhileTheListIsScrolledAndDropsAtTheTop() {
        RecyclerView list = listUnderLiftableBar(40);
        assertEquals(0f, appBar.getElevation(), 0f);
        list.scrollBy(0, 200);
        // After a 200 px scroll the lifted bar has an elevation of 16.
        assertEquals(16f, appBar.getElevation(), 0f);
        list.scrollBy(0, -200);
        // Back at the top, the elevation returns to zero.
        assertEquals(0f, appBar.getElevation(), 0f);
        // A list with room to scroll still accepts a vertical touch nested scroll after it returns
        // to the top.
        assertTrue(list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
    }

    @Test
    public void listTooShortToScrollStartsNoNestedScroll() {
        RecyclerView list = listUnderLiftableBar(2);
        // With only two items the list fits on screen, and a vertical touch nested scroll does not
        // start.
        assertFalse(list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH));
    }
}
