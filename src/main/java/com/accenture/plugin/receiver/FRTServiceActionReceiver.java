/*
 * Receiver that dispatches two actions to FRTServiceManager. The wakeup action starts the app
 * service, and the restart-beacon action calls stopBeaconService. Any other action, including
 * null, is logged as a warning.
 */
package com.accenture.plugin.receiver;

import android.content.Context;
import android.content.Intent;

import com.accenture.plugin.core.FRTServiceManager;

import timber.log.Timber;

public final class FRTServiceActionReceiver extends FRTAbstractBroadcastReceiver {

    public static final String ACTION_WAKEUP_APP_SERVICE = "FRT_WAKEUP_APP_SERVICE";
    public static final String ACTION_RESTART_BEACON_SERVICE = "FRT_RESTART_BEACON_SERVICE";

    public FRTServiceActionReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        Timber.d("onReceive: " + pIntent);
        // Runs first, so FRTServiceManager has the context and the intent is logged before either
        // service call.
        super.onReceive(pContext, pIntent);

        String action = pIntent.getAction();
        if (ACTION_WAKEUP_APP_SERVICE.equals(action)) {
            FRTServiceManager.startAppService(pContext);
        } else if (ACTION_RESTART_BEACON_SERVICE.equals(action)) {
            // This branch makes only this one call to FRTServiceManager.
            FRTServiceManager.stopBeaconService(pContext);
        } else {
            Timber.w("unexpected action > " + action);
        }
    }
}
