/*
 * Names the view properties that a layout descriptor sets, and applies each one to a View through
 * the matching setter. Each constant also remembers, per view, the last value set, so the value
 * can be read back later as a boolean.
 */
package com.torvovio.mockapp.core.model.props;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The properties that a layout sets on its views. Each keeps the value set for a view and applies
 * it to the view; numbers and colours are ints (colours ARGB), sizes px or a LayoutParams
 * constant.
 */
public enum PropModel {
    APPBAR_LIFTABLE,
    LAYOUT_WIDTH,
    LAYOUT_HEIGHT,
    BACKGROUND_COLOR,
    TEXT,
    TEXT_COLOR,
    LAYOUT_ORIENTATION;

    /**
     * One map per constant, keyed weakly by view, so an entry goes once its view is garbage
     * collected.
     */
    private final Map<Object, Object> values = new WeakHashMap<>();

    public void setProp(Object view, Object value) {
        values.put(view, value);
        apply((View) view, value);
    }

    /**
     * Gives the default both when nothing was set for this view and when the stored value is not a
     * Boolean.
     */
    public boolean getPropAsBoolean(Object view, boolean defaultValue) {
        Object value = values.get(view);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    private void apply(View view, Object value) {
        // Each case casts the view and the value to what its setter needs; a view of another class
        // throws ClassCastException.
        switch (this) {
            case APPBAR_LIFTABLE:
                ((AppBarLayout) view).setLiftable((Boolean) value);
                break;
            case LAYOUT_WIDTH:
            case LAYOUT_HEIGHT: {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A view that has no parent yet has no LayoutParams, so both sides start as
                // WRAP_CONTENT and only one is replaced.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (this == LAYOUT_WIDTH) {
                    // intValue accepts an Integer or a Double from JSON; -1 is MATCH_PARENT, as in
                    // Example's title width.
                    params.width = ((Number) value).intValue();
                } else {
                    params.height = ((Number) value).intValue();
                }
                // Setting the params back makes the view take the new size at its next layout.
                view.setLayoutParams(params);
                break;
            }
            case BACKGROUND_COLOR:
                view.setBackgroundColor(((Number) value).intValue());
                break;
            case TEXT:
                ((TextView) view).setText(String.valueOf(value));
                break;
            case TEXT_COLOR:
                ((TextView) view).setTextColor(((Number) value).intValue());
                break;
            case LAYOUT_ORIENTATION:
                ((LinearLayout) view).setOrientation(((Number) value).intValue());
                break;
        }
    }
}
