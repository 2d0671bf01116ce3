/*
 * Holds one immutable beacon report: the beacon's uuid, major and minor, plus a record type and a
 * device region. Both enum values are turned into strings at construction, and DeviceRegion.none
 * becomes null. One public constructor reads the ids from a ranged Beacon and records IN with no
 * region. The other takes the ids directly and records XIT with enter or exit.
 */
package com.accenture.plugin.model;

import androidx.annotation.NonNull;

import com.accenture.plugin.util.BeaconUtils;

import org.altbeacon.beacon.Beacon;

public final class FRTBeaconRequest {
    private final String uuid;
    private final int major;

    public int getMajor() {
        return major;
    }

    private final int minor;

    public enum RecordType {
        IN, OUT, XIT;

        public String toJson() { return name(); }
    }
    private final String recordType;

    public enum DeviceRegion {
        none, range, enter, exit;

        /**
         * Maps none to null, so a request built from a Beacon has a null deviceRegion.
         */
        public String toJson() { return this == none ? null : name(); }
    }
    private final String deviceRegion;

    private FRTBeaconRequest(String uuid, int major, int minor, RecordType recordType, DeviceRegion deviceRegion) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.recordType = recordType.toJson();
        this.deviceRegion = deviceRegion.toJson();
    }

    // IN
    public FRTBeaconRequest(@NonNull Beacon beacon) {
        // The ids come from BeaconUtils; the record type is IN with no region.
        this(
                BeaconUtils.getUuid(beacon),
                BeaconUtils.getMajor(beacon),
                BeaconUtils.getMinor(beacon),
                RecordType.IN,
                DeviceRegion.none);
    }

    // region enter or exit
    public FRTBeaconRequest(String uuid, int major, int minor, boolean isEnter) {
        // Record type is XIT; isEnter picks enter (true) or exit (false).
        this (
                uuid,
                major, minor,
                RecordType.XIT,
                (isEnter ? DeviceRegion.enter : DeviceRegion.exit));
    }
}
