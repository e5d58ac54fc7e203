/*
 * Keeps a Rate Now tap count and a privacy-policy flag in one private preferences file, reading
 * them on each call.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: how often Rate Now was tapped, and whether the privacy policy was
 * accepted.
 */
public class PrefsManager {
    private static final String RATE_CLICK_COUNT = "rate_click_count";
    private static final String PRIVACY_POLICY_CHECKED = "privacy_policy_checked";
    private final SharedPreferences preferences;

    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences("smart_manager_prefs", Context.MODE_PRIVATE);
    }

    public int getRateClickCount() {
        // Before anything is stored, the defaults are 0 taps and a policy not accepted.
        return preferences.getInt(RATE_CLICK_COUNT, 0);
    }

    public void setRateClickCount(int count) {
        // apply writes to disk in the background, and reads through this instance see the new
        // value at once.
        preferences.edit().putInt(RATE_CLICK_COUNT, count).apply();
    }

    public boolean isPrivacyPolicyLinkChecked() {
        return preferences.getBoolean(PRIVACY_POLICY_CHECKED, false);
    }

    public void setPrivacyPolicyLinkChecked(boolean checked) {
        preferences.edit().putBoolean(PRIVACY_POLICY_CHECKED, checked).apply();
    }
}
