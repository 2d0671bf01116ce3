/*
 * Sticky service that starts a connector to FRTBeaconService on each start command and returns an
 * empty IRemoteServiceBinder stub to clients that bind. The connector is created in onCreate and
 * disposed in onDestroy, so onStartCommand relies on onCreate having run first. updateNotification
 * builds a foreground notification from the host app's name, accent colour and MainActivity, all
 * found by reflection, and posts it under an id chosen once per instance.
 */
package com.accenture.plugin.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.accenture.plugin.core.FRTLogManager;
import com.accenture.plugin.util.IRemoteServiceBinder;
import com.accenture.plugin.util.RxUtils;
import com.accenture.plugin.util.ServiceConnector;

import java.util.Random;

import timber.log.Timber;

public final class FRTAppService extends FRTAbstractService {
    /*===============================================================================================
     *===== Fields ==================================================================================
     */
    private final IRemoteServiceBinder.Stub binder = new IRemoteServiceBinder.Stub() {};

    /**
     * Chosen once per service instance, so repeated startForeground calls from this instance reuse
     * the same notification id. Any int value can come out.
     */
    private final int notifId = (new Random()).nextInt();

    private ServiceConnector<FRTBeaconService> beaconServiceConnector;

    /*===============================================================================================
     *===== Methods =================================================================================
     */
    @Override
    public void onCreate() {
        Timber.d("onCreate:");
        super.onCreate();

        initializeSelf();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy:");

        // Each teardown step has its own try block, so an exception in finalizeSelf still lets
        // super.onDestroy run. Failures are logged instead of crashing the service.
        try {
            finalizeSelf();
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "onDestroy/finalizeSelf");
        }

        try {
            super.onDestroy();
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "onDestroy/super");
        }
    }

    @Override
    public int onStartCommand(final Intent pIntent, final int pFlags, final int pStartId) {
        Timber.d("onStartCommand: ID = " + pStartId + ", flags = " + pFlags + ", intent = " + pIntent);

        super.onStartCommand(pIntent, pFlags, pStartId);

        // Runs on every start command, and one instance can receive several of these.
        beaconServiceConnector.start();

        // START_STICKY asks the system to recreate the service after it is killed. A recreated
        // start may carry a null intent, which the log line above only prints.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent pIntent) {
        Timber.d("onBind: " + pIntent.getComponent().getClassName());

        // The superclass call only logs. Its null result is ignored so that this service's stub is
        // returned.
        super.onBind(pIntent);
        return binder;
    }

    private void initializeSelf() {
        Timber.d("initializeSelf:");

        Context appContext = getApplicationContext();

        // Uses the application context rather than the service itself.
        beaconServiceConnector = new ServiceConnector<>(appContext, FRTBeaconService.class, false, true);
    }

    private void finalizeSelf() {
        Timber.d("finalizeSelf:");

        // The field takes whatever RxUtils.dispose returns.
        beaconServiceConnector = RxUtils.dispose(beaconServiceConnector);
    }

    private void updateNotification() {
        Timber.d("updateNotification:");

        String appName = null;
        String notifText = null;
        int accentColor = 0;
        Class apMainActivity = null;

        Context appContext = getApplicationContext();

        // app name, accent color and launcher activity are looked up in the host app by reflection
        try {
            String appPackage = appContext.getPackageName();
            // Loads the host app's generated R class by package name: for example, package
            // com.example.app gives com.example.app.R. Its nested `string` and `color` classes
            // hold the int resource ids read below.
            Class[] rClasses = Class.forName(appPackage + ".R").getClasses();
            for (Class rClass : rClasses) {
                String rClassName = rClass.getSimpleName();
                if (rClassName.equals("string")) {
                    int resId = rClass.getField("app_name").getInt(null);
                    appName = appContext.getString(resId);
                }
                if (rClassName.equals("color")) {
                    int resId = rClass.getField("accent").getInt(null);
                    accentColor = ContextCompat.getColor(appContext, resId);
                }
            }

            // MainActivity must sit directly in the app's package for this lookup to succeed.
            apMainActivity = Class.forName(appPackage + ".MainActivity");
        } catch (ClassNotFoundException
                | NoSuchFieldException
                | IllegalAccessException e) {
            // Any reflection failure leaves apMainActivity null, because its assignment comes last
            // in the try block. The check below then returns without posting a notification.
            FRTLogManager.logErrorEvent(e, "reflection");
        }

        if (apMainActivity == null
                || TextUtils.isEmpty(appName)) {
            Timber.w("failed to get data for notification");
            return;
        }

        // notifText is never assigned before this point, so the default text is always used.
        if (TextUtils.isEmpty(notifText)) {
            notifText = "searching bluetooth beacons";
        }

        Intent intent = new Intent(appContext, apMainActivity);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A random request code is used, with flags 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, (new Random()).nextInt(), intent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setColor(accentColor)
                .setContentTitle(appName)
                .setContentText(notifText)
                .setContentIntent(pendingIntent)
                .build();
        // Makes this a foreground service showing the notification under notifId.
        startForeground(notifId, notification);
    }
}
