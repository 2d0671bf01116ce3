package com.accenture.plugin;

/**
 * What Android's build generates for a debug build of the Cordova app; Config reads DEBUG from it.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
