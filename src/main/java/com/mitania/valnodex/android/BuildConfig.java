package com.mitania.valnodex.android;

/**
 * Auto-generated file, do not change!
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
