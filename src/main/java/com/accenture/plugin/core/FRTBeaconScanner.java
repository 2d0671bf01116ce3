/*
 * Wraps the AltBeacon BeaconManager to range beacons with one UUID and republish the nearest
 * beacon of each ranging cycle on an Rx subject. The constructor builds a Region from the UUID and
 * configures the application-wide manager through getManager. Callers bind a BeaconConsumer, call
 * startScanning to attach notifiers and start ranging, and call stopScanning or dispose to detach.
 * Region enter and exit callbacks are only logged. Disposal is marked by setting bm to null, after
 * which bind, unbind, startScanning and stopScanning return early.
 */
package com.accenture.plugin.core;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accenture.plugin.Config;
import com.accenture.plugin.util.BeaconUtils;
import com.accenture.plugin.util.RxUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import timber.log.Timber;

public final class FRTBeaconScanner implements Disposable {

	/**
	 * Null after dispose, or when getInstanceForApplication returned null.
	 */
	private BeaconManager bm;

	private final Region region;

	private final MonitorNotifier monitorNotifier;

	private final RangeNotifier rangeNotifier;

	private final PublishSubject<Region> regionInSubject = PublishSubject.create();

	private final PublishSubject<Region> regionOutSubject = PublishSubject.create();

	private final PublishSubject<Beacon> rangeSubject = PublishSubject.create();

	protected FRTBeaconScanner(
			@NonNull  final Context pContext,
			final String uuid
	) {
		Timber.d("constructor: " + hashCode());

		Identifier id = Identifier.parse(uuid);
		// Only identifier 1 is set; the null major and minor match any value.
		region = new Region(Config.BEACON_NAME, id,null, null);

		// Region notification
		monitorNotifier = new MonitorNotifier() {

			@Override
			public void didEnterRegion(final Region region) {
				Timber.v("didEnterRegion:");
				handleRegionEvent(region, true);
			}

			@Override
			public void didExitRegion(final Region region) {
				Timber.v("didExitRegion:");
				handleRegionEvent(region, false);
			}

			@Override
			public void didDetermineStateForRegion(final int i, final Region region) {
				Timber.v("didDetermineStateForRegion:");
			}
		};


		//Range notification
		rangeNotifier = new RangeNotifier() {

			@Override
			public void didRangeBeaconsInRegion(
					final Collection<Beacon> beacons,
					final Region region
			){
				Timber.v("didRangeBeaconsInRegion:");
				handleRangeEvent(beacons, region);
			}
		};

		// getManager removes all notifiers from the application-wide manager, which also detaches
		// any notifiers another scanner instance added.
		bm = getManager(pContext);
	}

	/**
	 * Comes from the FRTBeaconLogger singleton, so every scanner instance shares one error stream.
	 */
	public Observable<String> errorAsObservable() {
		return FRTBeaconLogger.getInstance().errorAsObservable();
	}

	public Observable<Region> regionInAsObservable() {
		return regionInSubject;
	}

	public Observable<Region> regionOutAsObservable() {
		return regionOutSubject;
	}

	public Observable<Beacon> rangeAsObservable() {
		return rangeSubject;
	}

	/**
	 * A fallback disposal at garbage collection; errors are logged so super.finalize still runs.
	 */
	@Override
	protected void finalize() throws Throwable {
		Timber.d("finalize: " + hashCode());

		try {
			RxUtils.dispose(this);
		}
		catch (final Exception e) {
			FRTLogManager.logErrorEvent(e, "finalize");
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * Removes the notifiers and sets bm to null, which isDisposed reports; a second call returns
	 * at the null check.
	 */
	@Override
	public void dispose() {
		Timber.d("dispose: " + hashCode());

		if (bm == null) {
			Timber.d("no BeaconManager");
			return;
		}

		removeNotifiers();

		bm = null;
	}

	@Override
	public boolean isDisposed() {
		return (bm == null);
	}

	public static FRTBeaconScanner create(
			@NonNull final Context pContext,
			final String uuid
	) {
		Timber.d("create:");
		return new FRTBeaconScanner(pContext,uuid);
	}

	public void bind(@NonNull  final BeaconConsumer pBC) {
		Timber.d("bind:");

		if (bm == null) {
			Timber.w("no BeaconManager");
			return;
		}

		bm.bind(pBC);
	}

	public void unbind(@NonNull  final BeaconConsumer pBC) {
		Timber.d("unbind:");

		if (bm == null) {
			Timber.w("no BeaconManager");
			return;
		}

		bm.unbind(pBC);
	}

	/**
	 * Beacon을 감지하는 함수
	 */

	public void startScanning() {
		Timber.d("startScanning:");

		if (bm == null) {
			Timber.w("no BeaconManager");
			return;
		}

		addNotifiers();


		// false selects the foreground periods, although getManager sets both modes to the same
		// values.
		bm.setBackgroundMode(Config.BT_USE_BACKGROUND_SCAN);

		// When the flag is true, this only logs; this class never starts region monitoring.
		if (Config.BT_MONITOR_REGION) {
			Timber.d("region monitoring is intended, but \n" +
					"region monitoring is disabled in FRTBeaconScanner class.");

		}
		else {
			Timber.d("region monitoring is disabled");
		}

		if (Config.BT_MONITOR_RANGE) {
			try {
				bm.startRangingBeaconsInRegion(region);
			}
			catch (final RemoteException e) {
				FRTLogManager.logErrorEvent(e, "startRangingBeaconsInRegion");
				rangeSubject.onError(e);
			}
		}
		else {
			Timber.d("ranging is disabled");
		}
	}

	public void stopScanning() {
		Timber.d("stopScanning:");

		if (bm == null) {
			Timber.w("no BeaconManager");
			return;
		}

		removeNotifiers();

		try {
			// Stops ranging only if this region is among the ranged regions, so stopping before
			// starting logs and does nothing.
			final Collection<Region> regions = bm.getRangedRegions();
			if (!regions.isEmpty() && regions.contains(region)) {
				bm.stopRangingBeaconsInRegion(region);
			}
			else {
				Timber.d("ranging has not been started");
			}
		}
		catch (final RemoteException e) {
			FRTLogManager.logErrorEvent(e, "stopRangingBeaconsInRegion");
		}

		try {
			// The same guard is applied to monitoring.
			final Collection<Region> regions = bm.getMonitoredRegions();
			if (!regions.isEmpty() && regions.contains(region)) {
				bm.stopMonitoringBeaconsInRegion(region);
			}
			else {
				Timber.d("regions monitor has not been started");
			}
		}
		catch (final RemoteException e) {
			FRTLogManager.logErrorEvent(e, "stopMonitoringBeaconsInRegion");
		}
	}

	public String getScanningUuid() {
		return BeaconUtils.getUuid(region);
	}

	@Nullable
	private static BeaconManager getManager(@NonNull final Context pContext) {
		Timber.d("getManager:");

		final BeaconManager bm;
		bm = BeaconManager.getInstanceForApplication(pContext);

		if (bm == null) {
			Timber.e("no BeaconManager");
			return null;
		}

		//현재 사용하고 있는 Parser ID가 있는지 확인 -> FRTimeParser
		boolean found = false;

		final List<BeaconParser> parsers = bm.getBeaconParsers();
		for (final BeaconParser parser : parsers) {
			if (parser.getIdentifier().equals(Config.PARSER_ID)) {
				found = true;
				break;
			}
		}

		if (!found) {
			parsers.add(new BeaconParser(Config.PARSER_ID).setBeaconLayout(Config.LAYOUT));
		}

		Timber.v("scan periods: "
				+ Config.BT_SCAN_PERIOD + '/'
				+ Config.BT_BETWEEN_SCAN_PERIOD + '/'
				+ Config.BT_REGION_EXIT_PERIOD);


		// Scans run in this app's process, for 3100 ms every 15 minutes in both foreground and
		// background modes.
		bm.setScannerInSameProcess(true);
		bm.setForegroundScanPeriod(Config.BT_SCAN_PERIOD);
		bm.setBackgroundScanPeriod(Config.BT_SCAN_PERIOD);
		bm.setForegroundBetweenScanPeriod(Config.BT_BETWEEN_SCAN_PERIOD);
		bm.setBackgroundBetweenScanPeriod(Config.BT_BETWEEN_SCAN_PERIOD);
		// A static setting, so it affects the whole process, not just this manager.
		BeaconManager.setRegionExitPeriod(Config.BT_REGION_EXIT_PERIOD);
		BeaconManager.setAndroidLScanningDisabled(false);

		bm.removeAllMonitorNotifiers();
		bm.removeAllRangeNotifiers();

		return bm;
	}

	private void addNotifiers() {
		Timber.d("addNotifiers:");

		bm.addMonitorNotifier(monitorNotifier);
		bm.addRangeNotifier(rangeNotifier);
	}

	private void removeNotifiers() {
		Timber.d("removeNotifiers:");

		if (bm.removeMonitorNotifier(monitorNotifier)) {
			Timber.d("monitor notifier removed");
		}
		else {
			Timber.d("monitor notifier has not been added");
		}

		if (bm.removeRangeNotifier(rangeNotifier)) {
			Timber.d("range notifier removed");
		}
		else {
			Timber.d("range notifier has not been added");
		}
	}

	private void handleRegionEvent(
			final Region region,
			final boolean enterFlag
	) {
		Timber.d("handleRegionEvent: (" + enterFlag + ") "+ region);
		Timber.v("ignore this region event");
	}

	/**
	 * Moves the work off the AltBeacon callback thread onto the computation scheduler. Every
	 * beacon is logged, then only the one BeaconUtils.nearest picks is emitted; if it returns
	 * null, nothing is emitted for the cycle.
	 */
	private void handleRangeEvent(
			final Collection<Beacon> beacons,
			final Region pRegion
	) {
		Timber.d("handleRangeEvent: " + beacons.size() + " beacon(s) found");

		Completable
				.complete()
				.observeOn(Schedulers.computation())
				.subscribe(new Action() {

					@Override
					public void run() throws Exception {
						for (final Beacon b : beacons) {
							Timber.v("name  : " + BeaconUtils.getName(b));
							Timber.v("UUID  : " + BeaconUtils.getUuid(b));
							Timber.v("major : " + BeaconUtils.getMajor(b));
							Timber.v("minor : " + BeaconUtils.getMinor(b));
							Timber.v("rssi  : " + BeaconUtils.getRssi(b));
							Timber.v("dist  : " + BeaconUtils.getDistance(b));
						}


						Beacon nearest = BeaconUtils.nearest(beacons);
						if (nearest != null) {

							rangeSubject.onNext(nearest);
						}
					}
				}, new Consumer<Throwable>() {

					@Override
					public void accept(final Throwable e) throws Exception {
						FRTLogManager.logErrorEvent(e, "range");
						// Any error here ends rangeSubject for good, so ranged beacons are no
						// longer delivered to subscribers.
						rangeSubject.onError(e);
						}
					});
	}
}
