/*
 * Connects AltBeacon scanning to the plugin's reporting. On Android 8.0 and later, onCreate adds
 * the parser to the shared BeaconManager, builds a single-region list from the stored or default
 * UUID, sets the scan intervals, and binds. Region entry and exit reach the API manager through
 * handleRegion. Each ranging pass goes through didRangeBeaconsInRegion, which picks one beacon for
 * handleRange; that method saves its major and minor to preferences, logs the event and sends the
 * result. setParser must run before any use of beaconManager, because it is the method that
 * assigns it.
 */
package com.accenture.plugin;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import androidx.multidex.MultiDexApplication;

import com.accenture.plugin.core.FRTApiManager;
import com.accenture.plugin.core.FRTLogManager;
import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.util.BeaconUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

import timber.log.Timber;

public final class BeaconApplication extends MultiDexApplication implements BootstrapNotifier, BeaconConsumer, RangeNotifier {

    /**
     * Set only in onCreate on Android 8.0 and later; handleRegion and handleRange call it without
     * a null check.
     */
    private FRTApiManager am = null;

    /**
     * Process-wide instance assigned in setParser; every callback here calls it directly.
     */
    private BeaconManager beaconManager;
    /**
     * Held so the bootstrap object stays reachable; it delivers didEnterRegion, didExitRegion and
     * didDetermineStateForRegion to this class.
     */
    private RegionBootstrap regionBootstrap;
    private BackgroundPowerSaver backgroundPowerSaver;

    private final PublishSubject<Beacon> rangeSubject = PublishSubject.create();
    private Disposable rangeObserverDisposal;
    private RangeNotifier rangeNotifier;

    @Override
    public void onCreate() {
        Config.updateDebugFlag(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.d("BeaconApplication : onCreate");

            super.onCreate();

            final Context context = this.getApplicationContext();

            // reduces scanning while the app is in background
            this.backgroundPowerSaver = new BackgroundPowerSaver(this);

            Timber.d("BeaconApplication : set parser for iBeacon");
            // Must come before the scan period calls below, since this call is what assigns
            // beaconManager.
            this.setParser(context);

            Timber.d("BeaconApplication : get region");
            final List<Region> region = this.getRegion(context);

            Timber.d("BeaconApplication : set ApiManager instance");
            this.am = FRTApiManager.getInstance(context);

            beaconManager.setBackgroundBetweenScanPeriod(Config.BT_BETWEEN_SCAN_PERIOD);

            // 30000 ms means a 30-second pause between scans while in the foreground; the
            // background pause comes from Config.
            beaconManager.setForegroundBetweenScanPeriod(30000L);

            Timber.d("BeaconApplication : set regionBootstrap");
            this.regionBootstrap = new RegionBootstrap(this, region);
            // Binding leads to onBeaconServiceConnect once the scanning service is connected, and
            // ranging starts there.
            this.beaconManager.bind(this);

        } else {
            Timber.d("BeaconApplication : do nothing on onCreate with under Andorid 8.0");
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        Timber.d("BeaconApplication : set rangenotifier error on onBeaconServiceConnect");

        final Context context = this.getApplicationContext();

        try {
            // Clearing first keeps this object registered once, even when the service connects
            // again after a later bind.
            this.beaconManager.removeAllRangeNotifiers();
            this.beaconManager.addRangeNotifier(this);

            final List<Region> regions = this.getRegion(context);
            // getRegion always returns a one-element list, so index 0 is the only region.
            this.beaconManager.startRangingBeaconsInRegion(regions.get(0));

        } catch (RemoteException e) {
            Timber.d("BeaconApplication : startRangingBeaconsInRegion error on onBeaconServiceConnect " + e);
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        Timber.d("BeaconApplication : didEnterRegion, region = " + region);

        if (region != null) {
            // Entry is reported as code 0 and value 0, which makes the last argument of
            // sendRegionResult true.
            this.handleRegion(region, 0, 0);
        }

        try {
            Timber.d("BeaconApplication : Start ranging on didEnterRegion");
            // Ranging runs only while inside the region; exit does not stop it here.
            this.beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Timber.d("BeaconApplication : startRangingBeaconsInRegion error on didEnterRegion");
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Timber.d("BeaconApplication : didExitRegion, region = " + region);

        if (region != null) {
            // Exit is reported as code 1 and value 1, so the last argument of sendRegionResult is
            // false.
            this.handleRegion(region, 1, 1);
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        Timber.d("BeaconApplication : didDetermineStateForRegion, region = " + region);

        this.beaconManager.bind(this);
        try {
            Timber.d("BeaconApplication : didDetermineStateForRegion status : " + state);
            // The check against already ranged regions keeps an INSIDE state for a region that is
            // already being ranged from starting it twice.
            if (state == MonitorNotifier.INSIDE && !this.beaconManager.getRangedRegions().contains(region)) {
                Timber.d("BeaconApplication : Start ranging on didDetermineStateForRegion");
                this.beaconManager.startRangingBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
            Timber.d("BeaconApplication : startRangingBeaconsInRegion error on didDetermineStateForRegion " + e);
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        Timber.d("BeaconApplication : didRangeBeaconsInRegion, beacons = " + beacons + ", region = " + region);

        if (region == null) {
            return;
        }

        // An empty pass builds a default-UUID beacon with major 0 and minor 0 only for the log;
        // nothing is saved or sent.
        if (beacons.size() == 0) {
            // placeholder beacon, only logged when nothing was ranged
            final Beacon notFoundBeacon = new Beacon.Builder()
                    .setId1(Config.DEFAULT_UUID)
                    .setId2("0")
                    .setId3("0")
                    .build();
            Timber.d("BeaconApplication : didRangeBeaconsInRegion(new Beacon)  name:" + BeaconUtils.getName(notFoundBeacon));
            Timber.d("BeaconApplication : didRangeBeaconsInRegion(new Beacon)  name:" + BeaconUtils.getUuid(notFoundBeacon));
            Timber.d("BeaconApplication : didRangeBeaconsInRegion(new Beacon)  name:" + BeaconUtils.getMajor(notFoundBeacon));
            Timber.d("BeaconApplication : didRangeBeaconsInRegion(new Beacon)  name:" + BeaconUtils.getMinor(notFoundBeacon));
        } else {
            for (Beacon b : beacons) {
                Timber.d("BeaconApplication : name  : " + BeaconUtils.getName(b));
                Timber.d("BeaconApplication : UUID  : " + BeaconUtils.getUuid(b));
                Timber.d("BeaconApplication : major : " + BeaconUtils.getMajor(b));
                Timber.d("BeaconApplication : minor : " + BeaconUtils.getMinor(b));
                Timber.d("BeaconApplication : rssi  : " + BeaconUtils.getRssi(b));
                Timber.d("BeaconApplication : dist  : " + BeaconUtils.getDistance(b));
            }

            // Only the beacon that BeaconUtils.nearest returns is handled; a null result ends the
            // pass without sending.
            Beacon target = BeaconUtils.nearest(beacons);
            if (target != null) {
                this.handleRange(target);
            }
        }
    }

    private void setParser(Context context) {

        this.beaconManager = BeaconManager.getInstanceForApplication(context);

        BeaconManager.setDebug(true);
        if (this.beaconManager != null) {
            List<BeaconParser> beaconParsers = this.beaconManager.getBeaconParsers();
            Iterator<BeaconParser> iter = beaconParsers.iterator();
            while (iter.hasNext()) {
                BeaconParser parser = iter.next();
                if (parser.getIdentifier().equals(Config.PARSER_ID)) {
                    break;
                }
            }
            // The parser is added on every call, whatever the loop above found.
            beaconParsers.add(new BeaconParser(Config.PARSER_ID).setBeaconLayout(Config.LAYOUT));
        } else {
            Timber.d("BeaconApplication : no BeaconManager");
        }
    }

    private List<Region> getRegion(Context context) {
        // A stored UUID wins; without one, Config.DEFAULT_UUID is used.
        String uuid = FRTPrefs.getBeaconUuid(context);
        if (uuid == null) {
            uuid = Config.DEFAULT_UUID;
        }

        final Identifier id = Identifier.parse(uuid);

        final List<Region> region = new ArrayList<>();
        // The two null identifiers act as wildcards, so any major and minor under this UUID match
        // the region.
        region.add(new Region(Config.BEACON_NAME, id, null, null));
        return region;
    }

    private void handleRegion(Region region, int thing_code, int value) {
        Timber.d("BeaconApplication : handleRange");

        String uuid = BeaconUtils.getUuid(region);

        Timber.d("BeaconApplication : sendRegionResult with FRTApiManager");
        try {
            // Passes thing_code as both code and value, so the flag is true only for entry (code
            // 0).
            this.am.sendRegionResult(uuid, thing_code, value, thing_code == 0);
        }catch (Exception e){
            Timber.d("error on handleRegion, major:" + thing_code + " minor" + value + " error:" + e.toString());
        }
    }

    private void handleRange(Beacon b) {
        Timber.d("BeaconApplication : handleRange");

        if (b == null) {
            Timber.d("BeaconApplication : no beacon to process");
            return;
        }

        final Context context = this.getApplicationContext();

        Timber.d("BeaconApplication : save beacon data into pref");
        // Major and minor are stored before the send, so preferences hold the last handled beacon
        // even if the send fails.
        FRTPrefs.setBeacon(context, BeaconUtils.getMajor(b), BeaconUtils.getMinor(b));

        FRTLogManager.logBeaconRangeEvent(b);

        Timber.d("BeaconApplication : sendRangingResult");
        this.am.sendRangingResult(b);
    }
}
