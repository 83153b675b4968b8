/*
 * Builds mock Android views of one fixed view class and fills each new instance with a default set
 * of properties, so a placed widget appears with sensible size, colours, text and sample children.
 * Instances are shared per class through a static cache, and the defaults method calls other
 * cached models recursively to create children: a ScrollView gets a LinearLayout, which gets three
 * TextViews. Properties are applied by type in a fixed order, so later type checks override values
 * set by earlier, broader ones. The title and category shown for the model are both derived from
 * the view class.
 */
package com.torvovio.mockapp.core.model.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.torvovio.mockapp.core.MockApp;
import com.torvovio.mockapp.core.model.props.PropModel;
import com.torvovio.mockapp.core.model.theme.ThemeModelColor;
import com.torvovio.mockapp.core.model.theme.ThemeModelColorHint;
import com.edmodo.rangebar.RangeBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

public class WidgetModelViewClass extends WidgetModel
{
  /**
   * The class this model instantiates; it is also the cache key and decides the title, category
   * and which child views get generated.
   */
  private Class viewClass;

  /**
   * Package-private so other code goes through get, which returns the one shared instance per
   * class.
   */
  WidgetModelViewClass(Context context, Class viewClass) {
    super(context);
    this.viewClass = viewClass;
  }

  /**
   * One model per view class for the life of the process; entries are never removed.
   */
  private static final Map<Class, WidgetModelViewClass> CACHE = new HashMap<>();

  /**
   * Lazily creates and caches the model for viewClass. The Context is used only on the first call
   * for a class; later calls return the cached model and ignore the Context they pass.
   */
  public static WidgetModelViewClass get(Context context, Class viewClass)
  {
    WidgetModelViewClass wm = CACHE.get(viewClass);
    if (wm == null) {
      wm = new WidgetModelViewClass(context, viewClass);
      CACHE.put(viewClass, wm);
    }
    return wm;
  }

  @Override
  public Object doNewViewInstance(Object parent) {
    // Uses the context stored when this model was first created, not one from the caller, so every
    // instance of a class is built with that first Context.
    return MockApp.createView(context, viewClass, parent);
  }

  /**
   * Creates a view, attaches it to parent at idx, gives it an id, then applies defaults by type.
   * Broad rules come first: transparent background, zero minimum size, match-parent for containers
   * and wrap-content otherwise. Type blocks follow and can overwrite those values. Child views are
   * built by recursive calls on other cached models, each fully defaulted before the parent's
   * later type blocks run. Every generated child is passed index -1.
   */
  @Override
  protected Object doNewViewInstanceWithDefaults(Context context, Object parent, MockApp.ViewIdGenerator viewIdGenerator, int idx)
  {
    Object view = newViewInstance(parent);
    MockApp.addViewToParent(parent, view, idx);
    // The id must exist before the TextView, Tab and MenuItem blocks below, which copy VIEW_ID
    // into the text.
    MockApp.ensureViewId(view, viewIdGenerator, true);

    PropModel.BACKGROUND_COLOR.setProp(view, ThemeModelColor.TRANSPARENT, PropModel.PropModifyAction.CLEAR_MODIFY);

    PropModel.LAYOUT_MIN_WIDTH.setProp(view, MockApp.dpToPx(context, 0), PropModel.PropModifyAction.CLEAR_MODIFY);
    PropModel.LAYOUT_MIN_HEIGHT.setProp(view, MockApp.dpToPx(context, 0), PropModel.PropModifyAction.CLEAR_MODIFY);
    // Containers start by filling their parent and leaf widgets by wrapping content. Later blocks
    // replace this for plain View, Button, TabLayout, Toolbar, AppBarLayout and the generated
    // scroll children.
    if (view instanceof ViewGroup) {
      PropModel.LAYOUT_WIDTH.setProp(view, LinearLayout.LayoutParams.MATCH_PARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(view, LinearLayout.LayoutParams.MATCH_PARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    else {
      PropModel.LAYOUT_WIDTH.setProp(view, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(view, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
    }

    if (view instanceof ViewGroup) PropModel.OUTLINE_CLIP_TO_PADDING.setProp(view, false, PropModel.PropModifyAction.CLEAR_MODIFY);

    // The new instance is typed Object and may not be an Android View, so View-only properties are
    // guarded by this check.
    if (view instanceof View) {
      PropModel.FITS_SYSTEM_WINDOWS.setProp(view, false, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.FITS_SYSTEM_WINDOWS_TOP.setProp(view, false, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.FITS_SYSTEM_WINDOWS_BOTTOM.setProp(view, false, PropModel.PropModifyAction.CLEAR_MODIFY);
    }

    // The recursive call already makes the LinearLayout vertical with three TextViews and sizes it
    // match-parent both ways as a ViewGroup. Here only its height changes to wrap-content, so the
    // content can grow taller than the ScrollView.
    if (viewClass.equals(ScrollView.class)) {
      WidgetModelViewClass wmLL = WidgetModelViewClass.get(context, LinearLayout.class);
      Object ll = wmLL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      PropModel.LAYOUT_ORIENTATION.setProp(ll, LinearLayout.VERTICAL, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_WIDTH.setProp(ll, LinearLayout.LayoutParams.MATCH_PARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(ll, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    else if (viewClass.equals(HorizontalScrollView.class)) {
      WidgetModelViewClass wmLL = WidgetModelViewClass.get(context, LinearLayout.class);
      Object ll = wmLL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      PropModel.LAYOUT_ORIENTATION.setProp(ll, LinearLayout.HORIZONTAL, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_WIDTH.setProp(ll, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(ll, LinearLayout.LayoutParams.MATCH_PARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    else if (viewClass.equals(TabLayout.class)) {
      WidgetModelViewClass wmTI = WidgetModelViewClass.get(context, MockApp.Tab.class);
      wmTI.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wmTI.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wmTI.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
    }
    else if (viewClass.equals(RadioGroup.class)) {
      WidgetModelViewClass wmRB = WidgetModelViewClass.get(context, RadioButton.class);
      wmRB.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wmRB.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wmRB.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
    }
    else if (viewClass.equals(LinearLayout.class)) {
      WidgetModelViewClass wmTV = WidgetModelViewClass.get(context, TextView.class);
      wmTV.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wmTV.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wmTV.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      PropModel.LAYOUT_ORIENTATION.setProp(view, LinearLayout.VERTICAL, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    else if (viewClass.equals(FrameLayout.class)) {
      WidgetModelViewClass wmTV = WidgetModelViewClass.get(context, TextView.class);
      wmTV.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
    }
    else if (viewClass.equals(Toolbar.class)) {
      WidgetModelViewClass wm = WidgetModelViewClass.get(context, MockApp.MenuItem.class);
      wm.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      wm.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
    }
    else if (viewClass.equals(ViewAnimator.class)) {
      // Each FrameLayout returned by the recursive call already holds the single TextView from the
      // FrameLayout case, so removeAllViews clears it before a centred, labelled TextView is
      // added. The casts rely on the FrameLayout model producing FrameLayout instances.
      WidgetModelViewClass wmFL = WidgetModelViewClass.get(context, FrameLayout.class);
      Object fl1, fl2, fl3;
      fl1 = wmFL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      fl2 = wmFL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      fl3 = wmFL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      ((FrameLayout)fl1).removeAllViews();
      ((FrameLayout)fl2).removeAllViews();
      ((FrameLayout)fl3).removeAllViews();

      WidgetModelViewClass wmTV = WidgetModelViewClass.get(context, TextView.class);
      Object tv1, tv2, tv3;
      tv1 = wmTV.newViewInstanceWithDefaults(context, fl1, viewIdGenerator, -1);
      tv2 = wmTV.newViewInstanceWithDefaults(context, fl2, viewIdGenerator, -1);
      tv3 = wmTV.newViewInstanceWithDefaults(context, fl3, viewIdGenerator, -1);
      // These two-argument setProp calls run after the TextView's own defaults. They replace its
      // id-based text with fixed labels, so the first frame shows "Frame 1" rather than its id.
      PropModel.LAYOUT_GRAVITY.setProp(tv1, Gravity.CENTER);
      PropModel.LAYOUT_GRAVITY.setProp(tv2, Gravity.CENTER);
      PropModel.LAYOUT_GRAVITY.setProp(tv3, Gravity.CENTER);
      PropModel.TEXT.setProp(tv1, "Frame 1");
      PropModel.TEXT.setProp(tv2, "Frame 2");
      PropModel.TEXT.setProp(tv3, "Frame 3");
    }
    else if (viewClass.equals(ViewPager.class)) {
      WidgetModelViewClass wmFL = WidgetModelViewClass.get(context, FrameLayout.class);
      Object fl1, fl2, fl3;
      fl1 = wmFL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      fl2 = wmFL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      fl3 = wmFL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
      ((FrameLayout)fl1).removeAllViews();
      ((FrameLayout)fl2).removeAllViews();
      ((FrameLayout)fl3).removeAllViews();

      WidgetModelViewClass wmTV = WidgetModelViewClass.get(context, TextView.class);
      Object tv1, tv2, tv3;
      tv1 = wmTV.newViewInstanceWithDefaults(context, fl1, viewIdGenerator, -1);
      tv2 = wmTV.newViewInstanceWithDefaults(context, fl2, viewIdGenerator, -1);
      tv3 = wmTV.newViewInstanceWithDefaults(context, fl3, viewIdGenerator, -1);
      PropModel.LAYOUT_GRAVITY.setProp(tv1, Gravity.CENTER);
      PropModel.LAYOUT_GRAVITY.setProp(tv2, Gravity.CENTER);
      PropModel.LAYOUT_GRAVITY.setProp(tv3, Gravity.CENTER);
      PropModel.TEXT.setProp(tv1, "Page 1");
      PropModel.TEXT.setProp(tv2, "Page 2");
      PropModel.TEXT.setProp(tv3, "Page 3");
    }

    // Progress-style widgets get accent and primary theme colours. A SeekBar is also a
    // ProgressBar, so the check below excludes both bar kinds, leaving PROGRESS_BAR_COLOR for the
    // remaining ProgressBars.
    if (view instanceof HorizontalProgressBar) {
      PropModel.HORIZONTAL_PROGRESS_BAR_INDETERMINATE_COLOR.setProp(view, ThemeModelColor.A700, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.HORIZONTAL_PROGRESS_BAR_FOREGROUND_COLOR.setProp(view, ThemeModelColor.A700, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.HORIZONTAL_PROGRESS_BAR_SECONDARY_FOREGROUND_COLOR.setProp(view, ThemeModelColor.A100, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.HORIZONTAL_PROGRESS_BAR_BACKGROUND_COLOR.setProp(view, ThemeModelColor.P300, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    if (view instanceof SeekBar) {
      PropModel.HORIZONTAL_PROGRESS_BAR_FOREGROUND_COLOR.setProp(view, ThemeModelColor.A700, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.HORIZONTAL_PROGRESS_BAR_BACKGROUND_COLOR.setProp(view, ThemeModelColor.P300, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    if (view instanceof ProgressBar && !(view instanceof HorizontalProgressBar) && !(view instanceof SeekBar)) {
      PropModel.PROGRESS_BAR_COLOR.setProp(view, ThemeModelColor.A700, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // Also matches EditText, Button, CheckBox, RadioButton and Switch, which all extend TextView.
    // They all get these text defaults before their own blocks below.
    if (view instanceof TextView) {
      PropModel.TEXT_COLOR.setProp(view, ThemeModelColor.TEXT_PRIMARY, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TEXT_COLOR_HINT.setProp(view, ThemeModelColorHint.AUTO, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TEXT_MIN_LINES.setProp(view, 1, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TEXT_MAX_LINES.setProp(view, 20, PropModel.PropModifyAction.CLEAR_MODIFY);

      // Shows the generated id as placeholder text. This works only because ensureViewId ran at
      // the start of the method.
      PropModel.TEXT.setProp(view, PropModel.VIEW_ID.getPropAsString(view), PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // Runs after the TextView block and adds 4dp padding on every side.
    if (view instanceof EditText) {
      PropModel.PADDING_TOP.setProp(view, MockApp.dpToPx(context, 4), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_BOTTOM.setProp(view, MockApp.dpToPx(context, 4), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_START.setProp(view, MockApp.dpToPx(context, 4), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_END.setProp(view, MockApp.dpToPx(context, 4), PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    if (view instanceof ImageView) {
      PropModel.ICON_COLOR.setProp(view, ThemeModelColor.ICON_ACTIVE, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.ICON_COLOR_HINT.setProp(view, ThemeModelColorHint.AUTO, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.ICON_SIZE.setProp(view, MockApp.dpToPx(context, 24), PropModel.PropModifyAction.CLEAR_MODIFY);
      // Every ImageView starts with the same named icon drawable at 24dp, tinted with the active
      // icon colour.
      PropModel.ICON_DRAWABLE.setProp(view, "gmd_add_circle", PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.IMAGE_SCALE_TYPE.setProp(view, ImageView.ScaleType.FIT_XY, PropModel.PropModifyAction.CLEAR_MODIFY);
    }

    // Tabs and menu items are labelled with their id, like TextViews. These checks run whether or
    // not these types extend TextView.
    if (view instanceof MockApp.Tab) PropModel.TEXT.setProp(view, PropModel.VIEW_ID.getPropAsString(view), PropModel.PropModifyAction.CLEAR_MODIFY);
    if (view instanceof MockApp.MenuItem) PropModel.TEXT.setProp(view, PropModel.VIEW_ID.getPropAsString(view), PropModel.PropModifyAction.CLEAR_MODIFY);

    // Exact class match, not instanceof, so only a plain View gets a 16dp square. This replaces
    // the wrap-content size set for non-containers.
    if (viewClass.equals(View.class)) {
      PropModel.LAYOUT_WIDTH.setProp(view, MockApp.dpToPx(context, 16), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(view, MockApp.dpToPx(context, 16), PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // Also applies to CheckBox, RadioButton and Switch, which extend Button. A CheckBox therefore
    // ends up 36dp high with 8dp horizontal and zero vertical padding, overriding the earlier
    // wrap-content height.
    if (view instanceof Button) {
      PropModel.LAYOUT_WIDTH.setProp(view, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(view, MockApp.dpToPx(context, 36), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_TOP.setProp(view, 0, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_BOTTOM.setProp(view, 0, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_START.setProp(view, MockApp.dpToPx(context, 8), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.PADDING_END.setProp(view, MockApp.dpToPx(context, 8), PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // TabLayout is a ViewGroup, so it was set to match-parent in both directions; here its height
    // changes to wrap-content so it sizes to its tabs.
    if (view instanceof TabLayout) {
      PropModel.LAYOUT_WIDTH.setProp(view, LinearLayout.LayoutParams.MATCH_PARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(view, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TAB_LAYOUT_INDICATOR_HEIGHT.setProp(view, MockApp.dpToPx(context, 2), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TAB_LAYOUT_INDICATOR_COLOR.setProp(view, ThemeModelColor.A400, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TAB_LAYOUT_TAB_MODE.setProp(view, TabLayout.MODE_FIXED, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TAB_LAYOUT_TEXT_COLORS.setProp(view, new ThemeModelColor[]{ ThemeModelColor.TEXT_PRIMARY, ThemeModelColor.TEXT_SECONDARY }, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // A span count of 1 gives a single column.
    if (view instanceof RecyclerView) {
      PropModel.RECYCLER_VIEW_LAYOUT_SPANS.setProp(view, 1, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // Replaces three earlier defaults: the transparent background becomes the primary colour, the
    // zero minimum size becomes 24dp by 56dp, and the match-parent height becomes a fixed 56dp.
    if (view instanceof Toolbar) {
      PropModel.LAYOUT_WIDTH.setProp(view, LinearLayout.LayoutParams.MATCH_PARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_HEIGHT.setProp(view, MockApp.dpToPx(context, 56), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.ELEVATION.setProp(view, MockApp.dpToPx(context, 4), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.BACKGROUND_COLOR.setProp(view, ThemeModelColor.P500, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_MIN_WIDTH.setProp(view, MockApp.dpToPx(context, 24), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.LAYOUT_MIN_HEIGHT.setProp(view, MockApp.dpToPx(context, 56), PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TOOLBAR_ACTION_TEXT_COLOR.setProp(view, ThemeModelColor.TEXT_PRIMARY, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TOOLBAR_ACTION_ICON_COLOR.setProp(view, ThemeModelColor.ICON_ACTIVE, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TOOLBAR_TITLE_TEXT_COLOR.setProp(view, ThemeModelColor.TEXT_PRIMARY, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.TOOLBAR_SUBTITLE_TEXT_COLOR.setProp(view, ThemeModelColor.TEXT_SECONDARY, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // Only the first progress colour is opaque; the other three are set to transparent.
    if (view instanceof SwipeRefreshLayout) {
      PropModel.SWIPE_REFRESH_PROGRESS_BG_COLOR.setProp(view, ThemeModelColor.White, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWIPE_REFRESH_COLOR_1.setProp(view, ThemeModelColor.A700, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWIPE_REFRESH_COLOR_2.setProp(view, ThemeModelColor.TRANSPARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWIPE_REFRESH_COLOR_3.setProp(view, ThemeModelColor.TRANSPARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWIPE_REFRESH_COLOR_4.setProp(view, ThemeModelColor.TRANSPARENT, PropModel.PropModifyAction.CLEAR_MODIFY);
    }

    if (view instanceof Switch) {
      PropModel.SWITCH_THUMB_COLOR_ON.setProp(view, ThemeModelColor.A400, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWITCH_THUMB_COLOR_OFF.setProp(view, ThemeModelColor.White, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWITCH_TRACK_COLOR_ON.setProp(view, ThemeModelColor.A100, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.SWITCH_TRACK_COLOR_OFF.setProp(view, ThemeModelColor.P900, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    if (view instanceof CheckBox) {
      PropModel.CHECKBOX_COLOR_ON.setProp(view, ThemeModelColor.A700, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.CHECKBOX_COLOR_OFF.setProp(view, ThemeModelColor.Gray, PropModel.PropModifyAction.CLEAR_MODIFY);
    }
    // Sets RangeBar colours from the primary palette, plus bar and line weights and a tick count
    // of 100 with zero tick height.
    if (view instanceof RangeBar) {
      PropModel.RANGE_BAR_BAR_COLOR.setProp(view, ThemeModelColor.P100, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_CONNECTING_LINE_COLOR.setProp(view, ThemeModelColor.P500, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_THUMB_NORMAL_COLOR.setProp(view, ThemeModelColor.P500, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_THUMB_PRESSED_COLOR.setProp(view, ThemeModelColor.P900, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_BAR_WEIGHT.setProp(view, 2, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_CONNECTING_LINE_WEIGHT.setProp(view, 4, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_TICK_COUNT.setProp(view, 100, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_TICK_HEIGHT.setProp(view, 0, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.RANGE_BAR_THUMB_RADIUS.setProp(view, 12, PropModel.PropModifyAction.CLEAR_MODIFY);
    }

    // Adds a Toolbar, then a TabLayout, each fully built by recursion: two menu items and three
    // tabs. The AppBarLayout then wraps its height around them instead of filling the parent.
    if (view instanceof AppBarLayout) {
      WidgetModelViewClass wmTB = WidgetModelViewClass.get(context, Toolbar.class);
      wmTB.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);

      WidgetModelViewClass wmTL = WidgetModelViewClass.get(context, TabLayout.class);
      wmTL.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);

      PropModel.LAYOUT_HEIGHT.setProp(view, LinearLayout.LayoutParams.WRAP_CONTENT, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.APPBAR_LIFTED.setProp(view, false, PropModel.PropModifyAction.CLEAR_MODIFY);
      PropModel.APPBAR_LIFTABLE.setProp(view, false, PropModel.PropModifyAction.CLEAR_MODIFY);
    }

    // Kept after the SwipeRefreshLayout colour block, so the RecyclerView child is created after
    // the parent's own properties are set.
    if (view instanceof SwipeRefreshLayout) {
      WidgetModelViewClass wmRV = WidgetModelViewClass.get(context, RecyclerView.class);
      wmRV.newViewInstanceWithDefaults(context, view, viewIdGenerator, -1);
    }

    // The returned view is already attached to parent and fully defaulted, including any generated
    // children.
    return view;
  }

  @Override
  public String getTitle() {
    // Splits the simple class name at each lower-to-upper case boundary: "HorizontalScrollView"
    // becomes "Horizontal\nScroll\nView". A name without such a boundary stays on one line.
    String s = viewClass.getSimpleName();
    s = s.replaceAll("(\\p{Lower})(\\p{Upper})", "$1\n$2"); // Put each camel-case word on its own line

    return s;
  }

  @Override
  public WidgetModelCategory getCategory() {
    // Any ViewGroup subclass counts as a container, so ScrollView and TabLayout are CONTAINERS,
    // while TextView and ImageView are WIDGETS.
    return ViewGroup.class.isAssignableFrom(viewClass) ? WidgetModelCategory.CONTAINERS : WidgetModelCategory.WIDGETS;
  }

  /**
   * Returns the class this model was created and cached for.
   */
  public Class getViewClass() {
    return viewClass;
  }
}
