/*
 * Keeps the application context in a static field so static helpers can read resources and system
 * services; Ram.initialize assigns it before any of them run.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import android.content.Context;

public class AppContextHolder {
    public static Context sApplicationContext;

    public static String getString(int resId) {
        return sApplicationContext.getResources().getString(resId);
    }
}
