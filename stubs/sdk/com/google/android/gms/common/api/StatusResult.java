// Part of the Google Play services stand-in: a call's result that carries its status.
package com.google.android.gms.common.api;

public class StatusResult implements Result {
    private final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
