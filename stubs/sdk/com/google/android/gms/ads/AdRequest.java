// Stand-in for the Google Mobile Ads SDK's ad request: it only carries what the caller gave.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    final List<String> testDevices;
    final Map<Class<?>, Bundle> networkExtras;

    AdRequest(Builder builder) {
        testDevices = builder.testDevices;
        networkExtras = builder.networkExtras;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
