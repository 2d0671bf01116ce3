/*
 * Cordova plugin that initializes the service manager and routes two JavaScript actions. The
 * constructor and initialize set up FRTServiceManager, first without and then with the application
 * context. initialize also keeps that context for later calls and, on Android 8.0 and later, asks
 * for any location permissions not yet granted. execute sends "start" to startService and
 * "updatePreference" to FRTPrefs.updateValue, each on the Cordova thread pool, and reports the
 * result through the callback. Each lifecycle hook logs its own Method object through
 * FRTLogManager before calling the parent.
 */
package com.accenture.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.accenture.plugin.core.FRTLogManager;
import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

import timber.log.Timber;

/**
 * Cordova plugin that starts the app service and updates preference values.
 */
public class BeaconTask extends CordovaPlugin {

    private static final String ACTION_SERVICE_START = "start";
    private static final String ACTION_UPDATE_PREFERENCE = "updatePreference";

    private static final String TAG = "BeaconTask";

    /**
     * Set in initialize; the pool tasks started by execute read it, so initialize must already
     * have run.
     */
    private Context appContext;


    public BeaconTask() {
        Log.i(TAG, "BeaconTask:");

        // Runs before any context exists; initialize then passes the application context in a
        // second call.
        FRTServiceManager.initialize();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "initialize:");

        super.initialize(cordova, webView);


        Context applicationContext = cordova.getActivity().getApplicationContext();
        FRTServiceManager.initializeWithContext(applicationContext);
        // The application context is kept, not the activity, so the reference does not hold the
        // activity.
        this.appContext = applicationContext;

        // The permissions are requested only on Android 8.0 and above, the same versions on which
        // BeaconApplication starts scanning. The missing ones go in one request with request code
        // 1452, since Android drops a second request while the first is open.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Activity activity = cordova.getActivity();
            List<String> missing = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1452);
            }
        }


        // Declaring an anonymous class inside this method lets getEnclosingMethod return this
        // method's Method object, so the log names the running hook without a string; each hook
        // repeats the pattern.
        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);
    }

    @Override
    protected void pluginInitialize() {
        Timber.d("pluginInitialize:");

        super.pluginInitialize();

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);

    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy:");

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);

        super.onDestroy();
    }

    @Override
    public void onReset() {
        Timber.d("onReset:");

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);

        super.onReset();
    }

    @Override
    public void onResume(boolean multitasking) {
        Timber.d("onResume: " + multitasking);

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);

        super.onResume(multitasking);
    }

    @Override
    public void onStart() {
        Timber.d("onStart:");

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);

        super.onStart();
    }

    @Override
    public void onStop() {
        Timber.d("onStop:");

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), null);

        super.onStop();
    }

    @Override
    public boolean execute(String action, final CordovaArgs args, final CallbackContext callback) throws JSONException {
        Timber.d("execute: " + action);

        FRTLogManager.logPluginMethodEvent(this, new Object() {
        }.getClass().getEnclosingMethod(), action);

        // An unknown action falls through both branches and returns false.
        if (action.equals(ACTION_SERVICE_START)) {
            // The work runs off the calling thread, so execute returns true at once and the result
            // reaches the callback later.
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    if (BeaconTask.this.startService()) {
                        callback.success();
                    } else {
                        callback.error("failed to start service");
                    }
                }
            });

            return true;

        } else if (action.equals(ACTION_UPDATE_PREFERENCE)) {

            // Both arguments are read before the task is handed off; a missing index throws
            // JSONException out of execute, and no callback is sent.
            String key = args.getString(0);
            Object value = args.get(1);
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    if (BeaconTask.this.updatePreference(key, value)) {
                        callback.success();
                    } else {
                        callback.error("failed to update preference value");
                    }
                }
            });

            return true;
        }

        Timber.w(action + " action was not handled in execute()");
        // Returning false tells Cordova that this plugin did not handle the action.
        return false;
    }

    private boolean startService() {
        Timber.d("startService:");

        // The service is started with the context saved in initialize.
        FRTServiceManager.startAppService(appContext);

        // Returns true whenever startAppService returns without throwing.
        return true;
    }

    private boolean updatePreference(String key, Object value) {
        Timber.d("updatePreference: " + key);
        // The boolean from FRTPrefs decides whether the callback reports success or an error.
        return FRTPrefs.updateValue(this.appContext, key, value);
    }

}
