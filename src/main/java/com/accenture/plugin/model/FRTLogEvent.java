/*
 * Builds log records as DBFlow BaseModel objects with a group, an event, a creation time and four
 * free-form text slots. Static builders fill these slots, and each builder decides what data1 to
 * data4 mean. Most builders go through the enum constructor, which stores the Group and Event
 * constant names. buildNetworkEvent instead uses the string constructor, so its event column holds
 * a caller-supplied status.
 */
package com.accenture.plugin.model;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.accenture.plugin.Config;
import com.accenture.plugin.util.DateUtils;
import com.accenture.plugin.util.SystemUtils;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.lang.reflect.Method;

import org.apache.cordova.CordovaPlugin;

import retrofit2.Response;

import timber.log.Timber;

public final class FRTLogEvent extends BaseModel {

    /**
     * Not set by any builder here.
     */
    public Long id;

    /**
     * Unix time in milliseconds, set when a builder creates the event.
     */
    public Long time;

    public String group;

    public String event;

    /**
     * Meaning of data1 to data4 depends on the group and event; see each builder.
     */
    public String data1;

    public String data2;

    public String data3;

    public String data4;

    /**
     * Leaves every field null, including time.
     */
    public FRTLogEvent() {  }

    private FRTLogEvent(String group, String event, String data1, String data2, String data3, String data4) {
        this.time = DateUtils.getUnixTimeInMillis();
        this.group = group;
        this.event = event;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }

    /**
     * Stores constant names, so renaming a Group or Event constant changes the values written for
     * it.
     */
    private FRTLogEvent(Group group, Event event, String data1, String data2, String data3, String data4) {
        this(
            group.name(),
            event.name(),
            data1,
            data2,
            data3,
            data4
        );
    }

    /**
     * Uses the top stack frame. For example, an exception thrown in a.B.run gives data1 "a.B" and
     * data2 "run", with the message (possibly null) in data3 and the tag in data4. An empty trace
     * leaves "unknown" in both.
     */
    public static FRTLogEvent buildErrorEvent(Throwable e, String tag) {
        String className = "unknown";
        String methodName = "unknown";
        final StackTraceElement traces[] = e.getStackTrace();
        if (traces != null && traces.length > 0) {
            final StackTraceElement msg = traces[0];
            className = msg.getClassName();
            methodName = msg.getMethodName();
        }
        return new FRTLogEvent(
                Group.Error,
                Event.Exception,
                className,
                methodName,
                e.getMessage(),
                tag);
    }
    public static FRTLogEvent buildErrorEvent(String tag, String desc) {
        return new FRTLogEvent(
                Group.Error,
                Event.Message,
                tag,
                desc,
                null,
                null);
    }

    /**
     * The identity hash in data4 tells apart different instances of the same plugin class across
     * events.
     */
    public static FRTLogEvent buildPlugineMethodEvent(CordovaPlugin plugin, Method method, String args) {
        return new FRTLogEvent(
                Group.Plugin,
                Event.Method,
                plugin.getClass().getSimpleName(),
                method.getName(),
                args,
                String.valueOf(System.identityHashCode(plugin))
        );
    }

    public static FRTLogEvent buildServiceMethodEvent(Service service, Method method, String args) {
        return new FRTLogEvent(
                Group.Service,
                Event.Method,
                service.getClass().getSimpleName(),
                method.getName(),
                args,
                String.valueOf(System.identityHashCode(service))
        );
    }

    /**
     * Stores the intent flags as a decimal string in data3.
     */
    public static FRTLogEvent buildReceiverEvent(BroadcastReceiver receiver, Intent intent) {
        return new FRTLogEvent(
                Group.Receiver,
                Event.Intent,
                receiver.getClass().getSimpleName(),
                intent.getAction(),
                String.valueOf(intent.getFlags()),
                String.valueOf(System.identityHashCode(receiver))
        );
    }

    /**
     * Screen, power-save, device-idle and Bluetooth events carry only On or Off, with all data
     * slots null.
     */
    public static FRTLogEvent buildScreenEvent(boolean on) {
        return new FRTLogEvent(
                Group.Screen,
                on ? Event.On : Event.Off,
                null,
                null,
                null,
                null
        );
    }

    public static FRTLogEvent buildPowerSaveEvent(boolean on) {
        return new FRTLogEvent(
                Group.PowerSave,
                on ? Event.On : Event.Off,
                null,
                null,
                null,
                null
        );
    }

    public static FRTLogEvent buildDeviceIdleEvent(boolean on) {
        return new FRTLogEvent(
                Group.DeviceIdle,
                on ? Event.On : Event.Off,
                null,
                null,
                null,
                null
        );
    }

    public static FRTLogEvent buildBatteryLevelEvent(int level) {
        return new FRTLogEvent(
                Group.Battery,
                Event.Level,
                String.valueOf(level),
                null,
                null,
                null
        );
    }

    public static FRTLogEvent buildBluetoothEvent(boolean on) {
        return new FRTLogEvent(
                Group.Bluetooth,
                on ? Event.On : Event.Off,
                null,
                null,
                null,
                null
        );
    }
    /**
     * The event column gets the raw status string rather than an Event name.
     */
    public static FRTLogEvent buildNetworkEvent(String status, String type) {
        return new FRTLogEvent(
                Group.Network.name(),
                status,
                type,
                null,
                null,
                null
        );
    }

    /**
     * Region enter and exit share the Beacon group with range events and differ only in the event
     * value.
     */
    public static FRTLogEvent buildBeaconRegionEvent(int major, int minor, boolean enter) {
        return new FRTLogEvent(
                Group.Beacon,
                enter ? Event.Enter : Event.Exit,
                String.valueOf(major),
                String.valueOf(minor),
                null,
                null
        );
    }

    public static FRTLogEvent buildBeaconRangeEvent(int major, int minor) {
        return new FRTLogEvent(
                Group.Beacon,
                Event.Range,
                String.valueOf(major),
                String.valueOf(minor),
                null,
                null
        );
    }

    /**
     * The index is kept in data2, the same slot the response builder uses, so a request can be
     * matched to its response.
     */
    public static FRTLogEvent buildApiRequestEvent (String url, String index) {
        return new FRTLogEvent(
                Group.API,
                Event.Request,
                url,
                index,
                null,
                null
        );
    }

    /**
     * A successful response logs its body's toString; otherwise it logs the HTTP message. A null
     * body throws inside the try and becomes the fallback text. The status code goes in data3.
     */
    public static FRTLogEvent buildApiResponseEvent(Response response, String index) {
        String message;
        String url = response.raw().request().url().toString();
        String status = String.valueOf(response.code());

        try {
            if (response.isSuccessful()) {
                message = response.body().toString();
            } else {
                message = response.message();
            }
        } catch (Exception e) {
            Timber.e(e, "failed to get a message");
            message = "failed to get a message";
        }
        return new FRTLogEvent(
                Group.API,
                Event.Response,
                url,
                index,
                status,
                message
        );
    }

    public static FRTLogEvent buildDeviceInfo() {
        return new FRTLogEvent(
                Group.Information,
                Event.Device,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.BRAND,
                Build.DISPLAY
        );
    }

    public static FRTLogEvent buildOSInfo() {
        return new FRTLogEvent(
                Group.Information,
                Event.OS,
                Build.VERSION.RELEASE,
                Build.VERSION.CODENAME,
                String.valueOf(Build.VERSION.SDK_INT),
                SystemUtils.getSdkName()
        );
    }

    /**
     * lastUpdateTime is stored as epoch milliseconds in text form.
     */
    public static FRTLogEvent buildAppInfo(@NonNull PackageInfo app) {
        return new FRTLogEvent(
                Group.Information,
                Event.Application,
                app.packageName,
                app.versionName,
                String.valueOf(app.versionCode),
                String.valueOf(app.lastUpdateTime));
    }

    /**
     * Stores the scan settings of Config, not values read from the device. data4 joins the five
     * Bluetooth flags with "/".
     */
    public static FRTLogEvent buildBluetoothInfo() {
        return new FRTLogEvent(
                Group.Information,
                Event.Bluetooth,
                String.valueOf(Config.BT_SCAN_PERIOD),
                String.valueOf(Config.BT_BETWEEN_SCAN_PERIOD),
                String.valueOf(Config.BT_REGION_EXIT_PERIOD),
                TextUtils.join("/", new String[] {
                        String.valueOf(Config.BT_USE_BACKGROUND_SCAN), String.valueOf(Config.BT_USE_ANDROID_L_SCAN),
                        String.valueOf(Config.BT_MONITOR_REGION), String.valueOf(Config.BT_MONITOR_RANGE),
                        String.valueOf(Config.BT_FORCE_ENABLE)
                })
        );
    }

    /**
     * Constant names are written to the group column.
     */
    public enum Group {
        Error,
        Plugin,
        Service,
        Receiver,
        Screen,
        PowerSave,
        DeviceIdle,
        Battery,
        Network,
        Bluetooth,
        Beacon,
        API,
        Information
    }

    /**
     * Constant names are written to the event column, except for network events, which store their
     * own status text.
     */
    public enum Event {
        Exception,
        Message,
        Method,
        Intent,
        On,
        Off,
        Level,
        Range,
        Enter,
        Exit,
        Request,
        Response,
        // for information
        Device,
        OS,
        Application,
        Bluetooth
    }
}
