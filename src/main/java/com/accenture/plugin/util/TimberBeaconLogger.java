/*
 * Adapts the AltBeacon library's Logger interface to Timber: verbose, debug and info calls are
 * dropped, and warnings and errors are forwarded under the caller's tag.
 */
package com.accenture.plugin.util;

import android.util.Log;

import org.altbeacon.beacon.logging.Logger;

import timber.log.Timber;

public class TimberBeaconLogger implements Logger {

    /**
     * Lowest priority that gets forwarded; with WARN, both the warn and error checks pass. The
     * debug, info and verbose methods have empty bodies, so lowering LEVEL alone would not forward
     * them.
     */
    private static final int LEVEL = Log.WARN;

    @Override
    public void d(String tag, String message, Object... args) {

    }

    @Override
    public void d(Throwable throwable, String tag, String message, Object... args) {

    }

    @Override
    public void i(String tag, String message, Object... args) {

    }

    @Override
    public void i(Throwable throwable, String tag, String message, Object... args) {

    }

    @Override
    public void w(String tag, String message, Object... args) {
        if (Log.WARN >= LEVEL) {
            // Timber treats args as format arguments for message.
            Timber.tag(tag).w(message, args);
        }
    }

    @Override
    public void w(Throwable throwable, String tag, String message, Object... args) {
        if (Log.WARN >= LEVEL) {
            Timber.tag(tag).w(throwable, message, args);
        }
    }

    @Override
    public void e(String tag, String message, Object... args) {
        if (Log.ERROR >= LEVEL) {
            Timber.tag(tag).e(message, args);
        }
    }

    @Override
    public void e(Throwable throwable, String tag, String message, Object... args) {
        if (Log.ERROR >= LEVEL) {
            Timber.tag(tag).e(throwable, message, args);
        }
    }

    @Override
    public void v(String tag, String message, Object... args) {

    }

    @Override
    public void v(Throwable throwable, String tag, String message, Object... args) {

    }
}
