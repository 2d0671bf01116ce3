/*
 * Holds an error code and message, shown as "(code) message" by toString.
 */
package com.accenture.plugin.model;

public final class FRApiErrorInfo {

    public String errorCode;
    public String errorMsg;

    @Override
    public String toString() {
        return "(" + errorCode + ") " + errorMsg;
    }
}
