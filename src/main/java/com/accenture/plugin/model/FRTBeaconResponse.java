/*
 * Beacon API response whose toString shows errInfo when status marks an error and data otherwise,
 * with placeholder text when either is null.
 */
package com.accenture.plugin.model;

public final class FRTBeaconResponse extends FRApiResponse {
    public FRTBeaconResponseData data;

    @Override
    public String toString(){
        if (isError()) {
            return (this.errInfo == null ? "no error info" : this.errInfo.toString());
        } else {
            return (this.data == null ? "no data" : this.data.toString());
        }
    }
}
