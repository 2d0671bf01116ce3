/*
 * Receiver that handles the FRT_API_SEND_REQUEST action by having the FRTApiManager instance for
 * the given context send a request; any other action is only logged as a warning.
 */
package com.accenture.plugin.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.accenture.plugin.core.FRTApiManager;

import timber.log.Timber;

public final class FRTApiRequestReceiver extends FRTAbstractBroadcastReceiver {

    public static final String ACTION_SEND_REQUEST = "FRT_API_SEND_REQUEST";

    public FRTApiRequestReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context pContext, final Intent pIntent) {
        Timber.d("onReceive: " + pIntent);
        // Runs first, so FRTServiceManager is initialized with the context and the intent is
        // logged before any request is sent.
        super.onReceive(pContext, pIntent);

        String action = pIntent.getAction();
        // Calling equals on the constant means a null action falls through to the warning instead
        // of throwing.
        if (ACTION_SEND_REQUEST.equals(action)) {
            sendRequest(pContext);
        } else {
            Timber.w("unexpected action > " + action);
        }
    }

    private void sendRequest(@NonNull Context pContext) {
        Timber.d("sendRequest: ");

        FRTApiManager.getInstance(pContext).sendRequest();
    }
}
