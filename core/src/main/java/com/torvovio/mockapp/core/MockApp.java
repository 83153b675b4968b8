/*
 * Holds two small helpers: a random UUID string to use as a new id, and a dp-to-pixel conversion
 * by the display's density.
 */
package com.torvovio.mockapp.core;

import android.content.Context;

import java.util.UUID;

public class MockApp {

    public static String genUUID() {
        return UUID.randomUUID().toString();
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
