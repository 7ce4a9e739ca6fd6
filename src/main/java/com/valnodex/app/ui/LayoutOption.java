/*
 * Where a dialog places its button pane relative to its message.
 */
package com.valnodex.app.ui;

public enum LayoutOption {
    ALWAYS_LEFT,
    ALWAYS_RIGHT,
    ALWAYS_TOP,
    ALWAYS_BOTTOM,
    ADAPTING
}
