/*
 * Base Service that reports each overridden lifecycle callback to FRTLogManager and then hands it
 * on to Service. Each report passes the callback's own Method object and, where there is one, a
 * detail string: the start id, the trim level, the new configuration, or the class name of the
 * intent's component. onBind returns null, so a subclass that allows binding has to override it.
 */
package com.accenture.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.accenture.plugin.core.FRTLogManager;

abstract class FRTAbstractService extends Service {

    @Override
    public void onCreate() {
        // getEnclosingMethod on an anonymous class declared inside this method returns the Method
        // for onCreate itself, so the log names the callback without a hard-coded string. The same
        // pattern repeats in every callback below.
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod());
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent pIntent, final int pFlags, final int pStartId) {
        // The start id is logged as text; the return value still comes from Service.
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(), String.valueOf(pStartId));
        return super.onStartCommand(pIntent, pFlags, pStartId);
    }

    @Override
    public void onConfigurationChanged(final Configuration pNewConfig) {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(), pNewConfig.toString());
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    public void onLowMemory() {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod());
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(final int pLevel) {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(), String.valueOf(pLevel));
        super.onTrimMemory(pLevel);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent pIntent) {
        // Expects an intent with an explicit component, because its class name is what gets
        // logged.
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(),
                pIntent.getComponent().getClassName());
        // Null means this base class offers no binding interface of its own.
        return null;
    }

    @Override
    public boolean onUnbind(final Intent pIntent) {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(),
                pIntent.getComponent().getClassName());
        return super.onUnbind(pIntent);
    }

    @Override
    public void onRebind(final Intent pIntent) {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(),
                pIntent.getComponent().getClassName());
        super.onRebind(pIntent);
    }

    @Override
    public void onTaskRemoved(final Intent pRootIntent) {
        FRTLogManager.logServiceMethodEvent(this, new Object() {}.getClass().getEnclosingMethod(),
                pRootIntent.getComponent().getClassName());
        super.onTaskRemoved(pRootIntent);
    }
}
