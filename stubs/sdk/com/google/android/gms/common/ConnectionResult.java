// Stand-in for Google Play services' connection result. The only resolvable failure is sign-in:
// its resolution opens the sign-in screen for the request code given and signs the account in.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.PlayAccount;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution())
            throw new IntentSender.SendIntentException("no resolution for " + errorCode);
        activity.startActivityForResult(new Intent("com.google.android.gms.common.SIGN_IN"), requestCode);
        PlayAccount.of(activity).signIn();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
