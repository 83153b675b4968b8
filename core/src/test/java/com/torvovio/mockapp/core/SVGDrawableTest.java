/*
 * Draws both SVGDrawable classes into a 20 x 20 bitmap, checking that empty bounds draw nothing
 * and that full bounds scale the SVG to fill them.
 */
package com.torvovio.mockapp.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SVGDrawableTest {
    // The right half blue
    private static final String SVG_TEXT = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\""
            + " viewBox=\"0 0 10 10\"><rect x=\"5\" width=\"5\" height=\"10\" fill=\"#0000ff\"/></svg>";

    @Test
    public void drawsTheSvgIntoItsBoundsAndNothingWithEmptyBounds() throws Exception {
        for (Drawable drawable : List.of(
                new SVGDrawable(SVG.getFromString(SVG_TEXT)),
                new com.torvovio.mockapp.core.model.widgets.SVGDrawable(SVG.getFromString(SVG_TEXT)))) {
            // The intrinsic width comes from the SVG's width attribute of 10.
            assertEquals(10, drawable.getIntrinsicWidth());
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // With empty bounds nothing is drawn, so the same canvas is still blank for the second
            // check.
            drawable.setBounds(0, 0, 0, 0);
            drawable.draw(canvas);
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 10));

            // Bounds of 20 scale the 10-unit viewBox by 2, so the rectangle from x 5 to 10 covers
            // pixels 10 to 20: pixel 15 is blue and pixel 5 is clear.
            drawable.setBounds(0, 0, 20, 20);
            drawable.draw(canvas);
            assertEquals(Color.BLUE, bitmap.getPixel(15, 10));
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 10));
        }
    }
}
