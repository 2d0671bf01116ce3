/*
 * Beacon response payload; toString prints it as "callInterval=<value>".
 */
package com.accenture.plugin.model;

public final class FRTBeaconResponseData {
    public long callInterval;

    @Override
    public String toString(){
        return "callInterval=" + callInterval;
    }
}
