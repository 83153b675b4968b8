/*
 * Draws an AndroidSVG document as a Drawable by rasterising it into an ARGB bitmap sized to the
 * current bounds, then blitting that bitmap on every draw. Alpha and color filter live on the
 * paint, so changing them never re-renders the SVG.
 */
package com.torvovio.mockapp.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;

public class SVGDrawable extends Drawable {
    // The SVG is rendered once per bounds change into this bitmap
    private Paint cacheBitmapPaint;
    /**
     * Stays null until bounds with non-zero width and height are set; draw then paints nothing.
     */
    private Bitmap cacheBitmap;
    private SVG svg;

    public SVGDrawable(SVG svg) {
        if (svg == null) {
            throw new NullPointerException("svg must not be null");
        }

        this.svg = svg;
        cacheBitmapPaint = new Paint();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (cacheBitmap == null) {
            return;
        }
        // The bitmap already has the bounds' size, so it is only offset to the bounds' top-left
        // corner.
        canvas.drawBitmap(cacheBitmap, getBounds().left, getBounds().top, cacheBitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        cacheBitmapPaint.setAlpha(alpha);
    }

    @Nullable
    @Override
    public ColorFilter getColorFilter() {
        return cacheBitmapPaint.getColorFilter();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        cacheBitmapPaint.setColorFilter(colorFilter);

        // Redraw is requested so the new filter shows, even though the cached bitmap is reused
        // unchanged.
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // SVG content may contain transparent areas.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        recreateBitmap();
    }

    /**
     * Each bounds change discards the old bitmap and renders a fresh one, with the document size
     * set to the bounds so the SVG scales to fill them.
     */
    private void recreateBitmap() {
        cacheBitmap = null;
        int w = getBounds().width();
        int h = getBounds().height();
        if (w == 0 || h == 0) {
            return;
        }
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(cacheBitmap);
        svg.setDocumentWidth(w);
        svg.setDocumentHeight(h);
        svg.renderToCanvas(bitmapCanvas);
    }

    @Override
    public int getIntrinsicWidth() {
        // Because recreateBitmap overwrites the document size, after the first render this returns
        // the last bounds width rather than the SVG's own width.
        return (int) svg.getDocumentWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) svg.getDocumentHeight();
    }
}
