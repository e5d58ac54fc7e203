/*
 * Stand-in for the AdMob SDK's AdRequest (an ad service, not rebuilt here): a request carries
 * nothing that the blank stand-in ads read.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
