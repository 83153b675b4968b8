package com.torvovio.mockapp.core;

import android.graphics.Bitmap;

/**
 * Image provider
 */
public interface ImageProvider {
    /**
     * Load an image
     *
     * @param imageSource The image source
     * @param width       The image target width
     * @param height      The image target height
     * @return A bitmap instance
     */
    Bitmap loadImage(String imageSource, int width, int height);
}
