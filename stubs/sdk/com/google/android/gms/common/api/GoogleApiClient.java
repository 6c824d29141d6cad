// Stand-in for Google Play services' client. connect() answers on the main looper: onConnected
// when the app's account is signed in, else a resolvable sign-in-required failure.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public void connect() {
        if (connecting || connected)
            return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                if (account().signedIn) {
                    connected = true;
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayAccount account() {
        return PlayAccount.of(context);
    }

    /** The status of a call made through this client: refused unless connected. */
    public Status status() {
        return new Status(connected ? 0 : ConnectionResult.SIGN_IN_REQUIRED);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        /**
         * addApi and addScope ignore their arguments in this stub, so any client can reach every
         * service. The real Builder records the APIs and scopes, and the client gets only those it
         * asked for.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
