package com.accenture.plugin;

/**
 * What Android's build generates for a debug build of the app; Config.updateDebugFlag reads it.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
