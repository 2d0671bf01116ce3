/*
 * Static accessors that read address, name, UUID, major, minor, RSSI and distance from AltBeacon
 * beacons and regions, plus a pick of the strongest-signal beacon from a collection. The UUID
 * comes from the first identifier as a string; major and minor are the second and third
 * identifiers as ints.
 */
package com.accenture.plugin.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public final class BeaconUtils extends AbstractUtils
{
    public static String getAddress(@NonNull final Beacon beacon)
    {
        return beacon.getBluetoothAddress();
    }

    public static String getName(@NonNull final Beacon beacon)
    {
        return beacon.getBluetoothName();
    }

    public static String getUuid(@NonNull final Beacon beacon)
    {
        return beacon.getId1().toUuid().toString();
    }

    public static String getUuid(@NonNull final Region region)
    {
        return region.getId1().toUuid().toString();
    }

    public static int getMajor(@NonNull final Beacon beacon)
    {
        return beacon.getId2().toInt();
    }

    public static int getMajor(@NonNull final Region region)
    {
        return region.getId2().toInt();
    }

    public static int getMinor(@NonNull final Beacon beacon)
    {
        return beacon.getId3().toInt();
    }

    public static int getMinor(@NonNull final Region region)
    {
        return region.getId3().toInt();
    }

    public static int getRssi(@NonNull final Beacon beacon)
    {
        return beacon.getRssi();
    }

    public static double getDistance(@NonNull final Beacon beacon)
    {
        return beacon.getDistance();
    }

    /**
     * Returns null for a null or empty collection; otherwise returns the beacon with the highest
     * RSSI, which is taken as nearest instead of using the distance estimate.
     */
    @Nullable
    public static Beacon nearest(final Collection<Beacon> beacons)
    {
        if (beacons == null || beacons.isEmpty())
            return null;

        return Collections.max(beacons, new RssiComaprator());
    }

    private static class RssiComaprator implements Comparator<Beacon>
    {
        @Override
        public int compare(final Beacon lhs, final Beacon rhs)
        {
            final int lhsRssi = lhs.getRssi();
            final int rhsRssi = rhs.getRssi();
            // RSSI values are small dBm numbers, so the subtraction stays in range: -60 against
            // -75 gives 15, making the -60 beacon the greater one and so the nearest.
            return lhsRssi - rhsRssi; // stronger signal compares greater
        }
    }
}
