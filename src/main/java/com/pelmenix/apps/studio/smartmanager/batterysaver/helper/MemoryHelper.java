/*
 * Reads RAM figures from the ActivityManager and storage figures for the data partition through
 * StatFs, taking fresh figures on each call.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * RAM figures in MB from the system's memory info, internal storage figures in bytes from the
 * data partition.
 */
public class MemoryHelper {
    private final Context context;

    public MemoryHelper(Context context) {
        this.context = context;
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi;
    }

    public long totalRamMemorySize() {
        // 1048576 is the number of bytes in a MB, and the division truncates, so 3.9 MB reads as
        // 3.
        return memoryInfo().totalMem / 1048576L;
    }

    public long usedRamValue() {
        ActivityManager.MemoryInfo mi = memoryInfo();
        // Subtracts in bytes first, then does a single truncating division to MB.
        return (mi.totalMem - mi.availMem) / 1048576L;
    }

    public long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public long usedInternalValue() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Used storage is the total less the bytes available to the app, in bytes rather than MB.
        return stat.getTotalBytes() - stat.getAvailableBytes();
    }
}
