package com.accenture.plugin.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accenture.plugin.util.DateUtils;
import com.accenture.plugin.util.ReferenceHolder;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Preference manager
 */
public final class FRTPrefs  extends ReferenceHolder<SharedPreferences> {

    /** preference name */
    private static final String PREF_NAME = "FR_API";

    /** keys */
    private static final String KEY_BEACON_UUID = "uuid";
    private static final String KEY_BEACON_MAJOR = "major";
    private static final String KEY_BEACON_MINOR = "minor";
    private static final String KEY_OLS_URL = "api";
    private static final String KEY_OLS_JWT = "olsjwt";
    private static final String KEY_OLS_VER = "olsver";
    private static final String KEY_OLS_LANG = "olslang";
    private static final String KEY_OLS_API_INTERVAL = "API_INTERVAL";
    private static final String KEY_OLS_API_TIME = "LATEST_API_REQUEST_TIME";

    /** default lang setting */
    private static final String OLS_LANG_DEFAULT = "ja";
    /** default ols call interval */
    private static final long OLS_API_INTERVAL_DEFAULT = TimeUnit.MINUTES.toMillis(5);

    // only for singleton instance
    private static volatile FRTPrefs instance;

    /**
     * The first context decides which preferences are held for the process; later context
     * arguments are not used once the instance exists.
     */
    private static synchronized FRTPrefs getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FRTPrefs(context);
        }
        return instance;
    }

    private FRTPrefs(@NonNull Context context) {
        super(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    // instance methods only

    @NonNull
    private SharedPreferences getPrefs() {
        return getReference();
    }

    @NonNull
    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * set a string/int/long/float/boolean value for the given key (other types remove the key)
     */
    private boolean setValue(String key, Object value) {
        Timber.d("updateValue: " + key);

        final SharedPreferences prefs = getPrefs();
        final SharedPreferences.Editor editor = getEditor();
        final Object oldValue;

        // The old value is read with the getter matching the new value's type (whatever the key
        // holds, for a removal) and is used for the debug lines only. If the key already holds
        // another type, SharedPreferences throws ClassCastException here.
        if (value instanceof String) {
            oldValue = prefs.getString(key, null);
            editor.putString(key, (String) value);

        } else if (value instanceof Integer) {
            // MIN_VALUE and false stand for an absent key in the debug output only; a stored false
            // cannot be told apart from a missing one.
            oldValue = prefs.getInt(key, Integer.MIN_VALUE);
            editor.putInt(key, (Integer) value);

        } else if (value instanceof Long) {
            oldValue = prefs.getLong(key, Long.MIN_VALUE);
            editor.putLong(key, (Long) value);

        } else if (value instanceof Float) {
            oldValue = prefs.getFloat(key, Float.MIN_VALUE);
            editor.putFloat(key, (Float) value);

        } else if (value instanceof Boolean) {
            oldValue = prefs.getBoolean(key, false);
            editor.putBoolean(key, (Boolean) value);

        } else {
            // A null value also lands here, so passing null removes the key.
            Timber.w("unknown type of " + value + " for key " + key);
            oldValue = prefs.getAll().get(key);
            editor.remove(key);
        }

        // debug
        Timber.v("*** old value = " + (oldValue != null ? oldValue.toString() : null));
        Timber.v("*** new value = " + value);

        // commit writes synchronously and reports success, which callers pass on; apply would give
        // no result.
        final boolean result = editor.commit();
        if (!result) {
            Timber.e("failed to commit a new value " + value + " for " + key);
        }
        return result;
    }

    // static public methods only

    /**
     * set a value (a string/int/long/float/boolean) for the given key
     */
    public static boolean updateValue(@NonNull Context context, String key, Object value) {
        return getInstance(context).setValue(key, value);
    }

    /**
     * get stored BLE UUID
     */
    public static String getBeaconUuid(@NonNull Context context) {
        return getInstance(context).getPrefs().getString(KEY_BEACON_UUID, null);
    }

    /**
     * get stored BLE major ID
     */
    public static int getBeaconMajor(@NonNull Context context) {
        // Returns 0 when no beacon has been stored.
        return getInstance(context).getPrefs().getInt(KEY_BEACON_MAJOR, 0);
    }

    /**
     * get stored BLE minor ID
     */
    public static int getBeaconMinor(@NonNull Context context) {
        return getInstance(context).getPrefs().getInt(KEY_BEACON_MINOR, 0);
    }

    /**
     * get stored OLS endpoint URL
     */
    @Nullable
    public static String getOlsUrl(@NonNull Context context) {
        return getInstance(context).getPrefs().getString(KEY_OLS_URL, null);
    }

    /**
     * get OLS token
     */
    @Nullable
    public static String getOlsJwt(@NonNull Context context) {
        return getInstance(context).getPrefs().getString(KEY_OLS_JWT, null);
    }

    /**
     * get OLS version
     */
    @Nullable
    public static String getOlsVer(@NonNull Context context) {
        return getInstance(context).getPrefs().getString(KEY_OLS_VER, null);
    }

    /**
     * get OLS language setting (default: ja)
     */
    public static String getOlsLang(@NonNull Context context) {
        return getInstance(context).getPrefs().getString(KEY_OLS_LANG, OLS_LANG_DEFAULT);
    }

    /**
     * get OLS API call interval (default: 5min)
     */
    public static long getOlsCallInterval(@NonNull Context context) {
        // The default is 5 × 60 × 1000 = 300000 ms.
        return getInstance(context).getPrefs().getLong(KEY_OLS_API_INTERVAL, OLS_API_INTERVAL_DEFAULT);
    }

    /**
     * get OLS API request time
     */
    public static long getOlsLastCallTime(@NonNull Context context) {
        // Long.MIN_VALUE means no call has been recorded yet. Subtracting it from the current time
        // overflows (now − Long.MIN_VALUE is negative), so check for it first.
        return getInstance(context).getPrefs().getLong(KEY_OLS_API_TIME, Long.MIN_VALUE);
    }

    /**
     * store BLE major and minor IDs
     */
    public static boolean setBeacon(@NonNull Context context, int major, int minor) {
        Timber.d("setBeacon:");

        // Major and minor go in one commit so they are stored together; this path skips setValue
        // and its debug logging.
        final SharedPreferences.Editor editor = getInstance(context).getPrefs().edit();
        editor.putInt(KEY_BEACON_MAJOR, major);
        editor.putInt(KEY_BEACON_MINOR, minor);
        return editor.commit();
    }

    /**
     * update OLS call interval
     * @return result true(success) or false(failure)
     */
    public static boolean setOlsCallInterval(@NonNull Context context, long valueInMilli) {
        Timber.d("setOlsCallInterval: " + valueInMilli);
        // The long argument boxes to Long, so the Long branch stores it and getOlsCallInterval can
        // read it back with getLong.
        return getInstance(context).setValue(KEY_OLS_API_INTERVAL, valueInMilli);
    }

    /**
     * update OLS last call time
     * @return result true(success) or false(failure)
     */
    public static boolean updateOlsLastCallTime(@NonNull Context context) {
        Timber.d("updateOlsLastCallTime:");
        final long value = DateUtils.getUnixTimeInMillis();
        return getInstance(context).setValue(KEY_OLS_API_TIME, value);
    }
}
