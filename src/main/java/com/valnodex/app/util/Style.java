/*
 * Holds the string names of skin entries, grouped as styles, colours, drawables, fonts, buttons
 * and dialogs, so that code looks them up with one spelling.
 */
package com.valnodex.app.util;

public class Style {

    // Style objects in skin file
    public static final String border = "border";
    /**
     * Each value must equal its entry's name in the skin file character for character, since skin
     * lookups go by name.
     */
    public static final String transparent = "transparent";

    //// Colors
    ////// main for buttons
    public static final String yellowMain = "yellow-main";
    public static final String yellowVerydark = "yellow-verydark";
    public static final String dialogBackgroundDarkyellow = "dialog-background-darkyellow";

    // Drawables
    public static final String hoverTest = "hover-test";

    // Fonts
    public static final String small = "small";
    public static final String micro = "micro";

    // Button
    public static final String test = "test";
    public static final String smallTest = "small-test";
    public static final String shopItem = "shop-item";

    // Dialogs
    public static final String dialog = "dialog";
}
