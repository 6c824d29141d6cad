// Stand-in for a Google Play services call's result.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
