/*
 * Starts or stops BatteryService as the charger is connected or removed. A power-connected
 * broadcast stops a running instance and then starts a fresh one. Every other action stops the
 * service if it is running.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.reciver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

public class PowerStatusReceiver extends BroadcastReceiver {
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * The running services are scanned and matched by fully qualified class name; true on the
     * first match.
     */
    public static boolean isServiceRunning(Context context,Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
        {
            CommonUtils.logCatMsg("Connected in Reciver");

            // Stopping first runs onDestroy, which unregisters the old battery receiver and
            // cancels its notification, before startService creates a new instance.
            if(isServiceRunning(context,BatteryService.class)){
                context.stopService(new Intent(context,BatteryService.class));
            }
            Intent service = new Intent(context,BatteryService.class);
            context.startService(service);
        }
        else {

            // Any action other than ACTION_POWER_CONNECTED is treated as a disconnect.
            CommonUtils.logCatMsg("Disconnected in reciver");

            if(isServiceRunning(context,BatteryService.class)){
                context.stopService(new Intent(context, BatteryService.class));
            }
        }
    }
}
