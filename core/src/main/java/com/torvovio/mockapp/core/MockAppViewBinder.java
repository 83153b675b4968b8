/*
 * Declares one no-argument callback, onViewsReady, for implementers to handle.
 */
package com.torvovio.mockapp.core;

public interface MockAppViewBinder {
    public void onViewsReady();
}
