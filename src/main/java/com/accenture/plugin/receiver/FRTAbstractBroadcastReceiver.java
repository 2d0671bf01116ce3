/*
 * Base receiver that sets up FRTServiceManager twice: first without a Context when constructed,
 * then with the Context in onReceive. It then logs each received intent before subclasses handle
 * its action.
 */
package com.accenture.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.accenture.plugin.core.FRTLogManager;
import com.accenture.plugin.core.FRTServiceManager;

public abstract class FRTAbstractBroadcastReceiver extends BroadcastReceiver {

    public FRTAbstractBroadcastReceiver() {
        // make sure FRTServiceManager is initialized
        FRTServiceManager.initialize();
    }

    /**
     * Subclasses call this first, so the manager has a Context before they act on the intent.
     */
    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        // initialize FRTServiceManager with the context
        FRTServiceManager.initializeWithContext(pContext);

        FRTLogManager.logReceiverEvent(this, pIntent);
    }
}
