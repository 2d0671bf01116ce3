/*
 * Stand-in for Firebase Crash Reporting (a crash-reporting service, served by no reachable
 * registry). It sends nothing: messages and reports go to the device log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() { }

    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
