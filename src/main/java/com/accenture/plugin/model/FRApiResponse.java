/*
 * Base API response in which a status of 1 marks an error, with details in errInfo.
 */
package com.accenture.plugin.model;

public class FRApiResponse {

    private static int STATUS_ERROR = 1;

    public int status;
    public FRApiErrorInfo errInfo;

    public boolean isError() {
        return status == STATUS_ERROR;
    }

}
