package com.accenture.plugin;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does the Cordova host's part with the real CordovaLib: an activity, the plugin created and
 * initialized as PluginManager does, and callbacks that keep what reaches them.
 */
final class CordovaHost {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final BeaconTask plugin = new BeaconTask();

    CordovaHost() {
        plugin.privateInitialize("BeaconTask", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
    }

    /** Runs execute as the JavaScript bridge does and returns the callback's result. */
    PluginResult call(String action, String jsonArgs) throws Exception {
        final Callback callback = new Callback();
        if (!plugin.execute(action, jsonArgs, callback)) {
            return null;
        }
        final PluginResult result = callback.results.poll(20, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no callback for " + action);
        }
        return result;
    }

    static final class Callback extends CallbackContext {
        final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        Callback() {
            super("BeaconTask0", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }
}
