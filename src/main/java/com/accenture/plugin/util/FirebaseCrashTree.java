/*
 * Timber tree that drops everything below ERROR priority; remaining messages go to the Firebase
 * crash log, and any attached throwable is reported as well.
 */
package com.accenture.plugin.util;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import timber.log.Timber;

public final class FirebaseCrashTree extends Timber.Tree
{
    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t)
    {
        if (priority < Log.ERROR)
        {
            return;
        }

        FirebaseCrash.log(message);

        if (t != null)
            FirebaseCrash.report(t);
    }
}
