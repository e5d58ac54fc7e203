/*
 * Stand-in for the AdMob SDK's AdListener (an ad service, not rebuilt here): the two callbacks
 * that the app overrides, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
