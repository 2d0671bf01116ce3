/*
 * Static helpers that start, stop and look up running services by class.
 */
package com.accenture.plugin.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.accenture.plugin.receiver.FRTApiRequestReceiver;

import timber.log.Timber;

public final class ServiceUtils extends AbstractUtils {

    public static ComponentName startService(@NonNull Context context, Class<? extends Service> cls) {
        Intent intent = new Intent(context, cls);
        ComponentName componentName = null;
        // On API 26 and above no service is started. The method instead returns a ComponentName
        // built for FRTApiRequestReceiver, so a caller testing for non-null, such as
        // ServiceConnector.start, sees success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.d("ServiceUtils: do not start FRTAppService with over Android 8.0");
            componentName = new ComponentName(context, FRTApiRequestReceiver.class);
        } else {
            Timber.d("ServiceUtils: start FRTAppService with under Android 8.0");
            // Below API 26, startService returns the started component, or null when no matching
            // service exists.
            componentName = context.startService(intent);
        }
        return componentName;
    }

    public static boolean stopService(@NonNull Context context, Class<? extends Service> cls) {
        return context.stopService(new Intent(context, cls));
    }

    public static boolean isRunning(@NonNull Context context, Class<? extends Service> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name with each running entry; the first match returns
        // true, and an empty list gives false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
