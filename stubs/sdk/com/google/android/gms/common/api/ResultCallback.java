// Stand-in for the callback that receives a Google Play services call's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
