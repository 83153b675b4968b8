/*
 * Draws an SVG by rendering it into a bitmap the size of the drawable's bounds and copying that
 * bitmap on each draw. Every bounds change rebuilds the bitmap and stretches the document to fill
 * it, while alpha and color filter are applied through the paint used for copying.
 */
package com.torvovio.mockapp.core.model.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

/**
 * Drawable that renders an SVG into a cached bitmap sized to its bounds.
 */
public class SVGDrawable extends Drawable {
    private SVG svg;
    private Bitmap cacheBitmap;
    private Paint cacheBitmapPaint;
    private int intrinsicWidth;
    private int intrinsicHeight;

    public SVGDrawable(SVG svg) {
        if (svg == null)
            throw new NullPointerException("svg must not be null");
        this.svg = svg;
        // The intrinsic size is captured here, truncated to int, before recreateBitmap overwrites
        // the document size on the same SVG object, so it keeps the starting dimensions.
        intrinsicWidth = (int) svg.getDocumentWidth();
        intrinsicHeight = (int) svg.getDocumentHeight();
        cacheBitmapPaint = new Paint();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn until bounds with positive width and height have been set.
        if (cacheBitmap == null) return;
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
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the ARGB_8888 bitmap can hold transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Any bounds change, including a move that keeps the size, renders the SVG again.
        recreateBitmap();
    }

    private void recreateBitmap() {
        // Cleared first so that empty bounds leave no stale bitmap and draw skips.
        cacheBitmap = null;
        int w = getBounds().width();
        int h = getBounds().height();
        if (w <= 0 || h <= 0) return;
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        svg.setDocumentWidth(w);
        svg.setDocumentHeight(h);
        // STRETCH fills the whole bitmap, ignoring the document's aspect ratio.
        RenderOptions options = RenderOptions.create().preserveAspectRatio(PreserveAspectRatio.STRETCH);
        svg.renderToCanvas(canvas, options);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }
}
