/*
 * Controls when an AppBarLayout in a CoordinatorLayout takes part in nested scrolling, and sets
 * its elevation from the scroll position of a RecyclerView. onLayoutChild runs the normal layout,
 * stores the app bar and, once, finds a vertically scrolling, nested-scroll-enabled RecyclerView
 * under the coordinator and attaches a scroll listener to it. onStartNestedScroll searches the
 * scrolling target for such a list. It accepts the scroll only while the app bar is partly hidden
 * or the list's content does not fit, so a short list leaves the app bar fixed. The shared
 * appBarLayout field is set only in onLayoutChild, so a layout pass must come before
 * onStartNestedScroll reads it.
 */
package com.torvovio.mockapp.core.model.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovio.mockapp.core.model.props.PropModel;
import com.google.android.material.appbar.AppBarLayout;

@SuppressWarnings("unused")
public class FixedAppbarLayoutBehavior extends AppBarLayout.Behavior {
    /**
     * Found once by searching the coordinator and then kept; while it stays null, each layout pass
     * searches again.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced with the app bar passed to each onLayoutChild call; read by onStartNestedScroll and
     * by the scroll listener.
     */
    private AppBarLayout appBarLayout;
    /**
     * Whether scrolling the list raises the app bar's elevation; read once, when the list is first
     * found.
     */
    private boolean liftable;

    public FixedAppbarLayoutBehavior() {
        super();
    }

    public FixedAppbarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fling, nested scroll and stop callbacks pass straight to AppBarLayout.Behavior; only the
     * start of a nested scroll and layout differ from the default.
     */
    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // The target may be the list itself or a container holding it; when no qualifying list is
        // found, the default decision of AppBarLayout.Behavior applies.
        RecyclerView recyclerView = findRecyclerView(target);
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) return false;
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // A negative top means the app bar is partly scrolled off, so the scroll is accepted
            // whatever the list holds, letting the app bar be brought back.
            if (appBarLayout.getTop() < 0) {
                return true;
            }
            // An empty list never moves the app bar.
            if (adapter.getItemCount() == 0) {
                return false;
            }
            // Only start a nested scroll when the list content extends beyond the visible area
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Positions are NO_POSITION when nothing is laid out; such views are treated as
                // missing, and the checks below then fall through to false.
                int firstIdx = layoutManager.findFirstVisibleItemPosition();
                int lastIdx = layoutManager.findLastVisibleItemPosition();

                View firstView = firstIdx == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(firstIdx);
                View lastView = lastIdx == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(lastIdx);
                // A first visible item cut off at the top means the list is already scrolled down.
                if (firstView != null && firstView.getTop() < 0) {
                    return true;
                }
                // Adds the app bar's bottom to the last item's bottom to estimate whether content
                // reaches past the coordinator; for example app bar bottom 200, last item bottom
                // 1500 and parent height 1600 give 1700 > 1600, so the scroll starts.
                if (lastView != null && appBarLayout.getBottom() + lastView.getBottom() > parent.getHeight()) {
                    return true;
                }
                // The content fits, so the app bar stays where it is.
                return false;
            } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int firstIdx = layoutManager.findFirstVisibleItemPosition();
                int lastIdx = layoutManager.findLastVisibleItemPosition();

                View firstView = firstIdx == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(firstIdx);
                View lastView = lastIdx == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(lastIdx);
                if (firstView != null && firstView.getTop() < 0) {
                    return true;
                }
                if (lastView != null && appBarLayout.getBottom() + lastView.getBottom() > parent.getHeight()) {
                    return true;
                }
                return false;
            }
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    /**
     * Depth-first search returning the first match. A RecyclerView that fails the checks yields
     * null and its children are not searched, because the first branch catches it before the
     * ViewGroup branch.
     */
    private RecyclerView findRecyclerView(View v) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            if (!rv.isNestedScrollingEnabled()) return null;
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            // A missing layout manager, or one that cannot scroll vertically, disqualifies the
            // list.
            if (lm != null && lm.canScrollVertically())
                return rv;
            return null;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                RecyclerView rv = findRecyclerView(vg.getChildAt(i));
                if (rv != null)
                    return rv;
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    /**
     * Runs after every scroll and sets elevation 16f only when lifting is enabled and the list is
     * away from its top (offset not 0); otherwise it sets 0f.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            appBarLayout.setElevation(liftable && recyclerView.computeVerticalScrollOffset() != 0 ? 16f : 0f);
        }
    };


    /**
     * Refreshes appBarLayout on every call, but does the search, the first elevation and the
     * listener registration only while recyclerView is null, so the listener is added once.
     */
    private void updateLifted(CoordinatorLayout cl, AppBarLayout abl) {
        appBarLayout = abl;
        if (recyclerView == null) {
            recyclerView = findRecyclerView(cl);
            if (recyclerView != null) {
                // The flag comes from PropModel.APPBAR_LIFTABLE for this app bar, with false as
                // the second argument.
                liftable = PropModel.APPBAR_LIFTABLE.getPropAsBoolean(appBarLayout, false);
                // Sets the starting elevation so that a list already scrolled before its first
                // layout shows the right state without waiting for a scroll event.
                appBarLayout.setElevation(liftable && recyclerView.computeVerticalScrollOffset() != 0 ? 16f : 0f);
                recyclerView.addOnScrollListener(onScrollListener);
            }
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        try {
            // The normal layout runs before updateLifted, so the app bar is positioned before it
            // is stored and its elevation set.
            boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
            updateLifted(parent, abl);
            return handled;
        } catch (Exception ignore) {
            return false;
        }
    }
}
