/*
 * Holds fixed settings for the beacon parser layout, scan timing, the HTTP client and service
 * timing, plus a DEBUG flag that is set at runtime by reading the host app's generated BuildConfig
 * class through reflection.
 */
package com.accenture.plugin;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public final class Config {

	private static final String TAG = "Config";

	/**
	 * Stays false until updateDebugFlag runs; volatile so a write on one thread is seen on others.
	 * FRTApiManager reads it once in its constructor, so later updates do not change its HTTP
	 * logging level.
	 */
	public static volatile boolean DEBUG = false;

	public static final String BEACON_NAME = "frTime";
	public static final String DEFAULT_UUID = "ffffffff-0296-2525-1234-aaaabbbbcccc";
	public static final String PARSER_ID = "FRTimeParser";
	/**
	 * AltBeacon layout passed to BeaconParser in FRTBeaconScanner.getManager; the three i ranges
	 * become identifiers 1 to 3 in that order, so the UUID is identifier 1.
	 */
	public static final String LAYOUT =
				"m:2-3=0215"		// Type code
			+	",i:4-19"   		// UUID
			+	",i:20-21"  		// Major
			+	",i:22-23"  		// Minor
			+	",p:24-24"  		// tx(RSSI)
	;

	/**
	 * Passed to the AltBeacon scan-period setters in milliseconds: scan for 3100 ms, then wait
	 * 900000 ms (15 minutes) before the next scan.
	 */
	public static final long BT_SCAN_PERIOD = 3100L;

	public static final long BT_BETWEEN_SCAN_PERIOD = 900000L;

	public static final long BT_REGION_EXIT_PERIOD = 300000L;

	public static final boolean BT_USE_BACKGROUND_SCAN = false;

	public static final boolean BT_USE_ANDROID_L_SCAN = true;

	public static final boolean BT_MONITOR_REGION = false;

	public static final boolean BT_MONITOR_RANGE = true;


	/**
	 * Seconds; FRTApiManager applies these with TimeUnit.SECONDS.
	 */
	public static final int API_CONNECT_TIMEOUT = 15;

	public static final int API_READ_TIMEOUT = 10;

	public static final int API_WRITE_TIMEOUT = 10;

	public static final int API_RETRY_COUNT = 3;


	public static final boolean USE_FOREGROUND_SERVICE = false;

	public static final boolean BT_FORCE_ENABLE = false;

	/**
	 * Evaluates to 3,600,000, which is one hour when read as milliseconds; 15 * 60 * 1000 below is
	 * 900,000, or 15 minutes.
	 */
	public static final int BEACON_SERVICE_RESTART_INTERVAL = 60 * 60 * 1000;

	public static final int BEACON_SERVICE_RESTART_DELAY = 100;

	public static final int APP_SERVICE_WAKEUP_INTERVAL = 15 * 60 * 1000;

	/**
	 * FRTApiManager adds this to the current time as Calendar.MILLISECOND, so the send alarm fires
	 * 10 ms after scheduling.
	 */
	public static final int API_CALL_DELAY = 10;


	/**
	 * Builds the class name "<package name>.BuildConfig" and reads its static DEBUG field. If the
	 * class or field is missing or cannot be read, it logs a warning and DEBUG becomes false.
	 */
	public static void updateDebugFlag(@NonNull final Context pContext) {
		boolean enabled = false;
		try {
			final String buildConfig = pContext.getPackageName() + '.' + "BuildConfig";
			final Class<?> clazz = Class.forName(buildConfig);
			final Field field = clazz.getField("DEBUG");
			// The null receiver is valid because DEBUG is a static field.
			enabled = field.getBoolean(null);
		}
		catch (final ClassNotFoundException
				| NoSuchFieldException
				| IllegalAccessException e) {
			Log.w(TAG, "BuildConfig.DEBUG not found", e);
		}

		DEBUG = enabled;
		Log.d(TAG, "DEBUG flag is updated with " + enabled);
	}

	/**
	 * Private so the constant holder cannot be instantiated.
	 */
	private Config() { }
}
