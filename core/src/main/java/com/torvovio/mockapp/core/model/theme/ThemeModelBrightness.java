/*
 * Defines a two-value enum, LIGHT and DARK; declaration order fixes their ordinals.
 */
package com.torvovio.mockapp.core.model.theme;

public enum ThemeModelBrightness {
    LIGHT, DARK
}
