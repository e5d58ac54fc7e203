/*
 * A started service registers a receiver for ACTION_BATTERY_CHANGED and turns each broadcast's
 * extras into a percentage, temperature, voltage and text labels. It pushes these values into
 * static views held by BatteryInfoActivity, HomeActivity and NewInsatllApp, but only for a screen
 * whose marker view is non-null. It also keeps the latest battery intent and the last positive
 * temperature in static fields. onStartCommand swaps in a fresh receiver on each start. onDestroy
 * unregisters that receiver and cancels notification id 7, the id that showAlarmOnNotification and
 * updateAlarmOnNotification post under.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.BatteryInfoActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.HomeActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.NewInsatllApp;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

public class BatteryService extends Service {
    /**
     * Stays null until onStartCommand first runs; always holds the currently registered receiver.
     */
    BroadcastReceiver mBatInfoReceiver;
    NotificationCompat.Builder notificationBuilder;
    boolean isNotificationBuilderSet = false;
    /**
     * Assigned only in showAlarmOnNotification, so it is null unless that method ran; onDestroy
     * checks for null before cancelling.
     */
    NotificationManager notificationManager;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public BatteryService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences and editor are set up once, when the service is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Id 7 matches the id used when posting the battery notification.
        if (notificationManager != null) {
            notificationManager.cancel(7);
        }
        // The null check covers a service destroyed before onStartCommand registered a receiver;
        // unregistering an unknown receiver throws.
        if (mBatInfoReceiver != null) {
            unregisterReceiver(mBatInfoReceiver);
        }
        CommonUtils.logCatMsg("onDestroy service");
    }

    /**
     * Maps a BatteryManager health code to a label; any code not listed, including the default 0
     * that onReceive passes when the extra is missing, gives "Unknown".
     */
    private String getHealthString(int health) {
        String healthString = "Unknown";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = "Failure";
                break;
        }
        return healthString;
    }

    /**
     * A missing "plugged" extra arrives as -1 and an unplugged battery as 0, and both give "Not
     * Charging". Callers compare against that exact string to hide the charging icon, so renaming
     * it changes their behaviour. The last case has no break, but nothing follows it.
     */
    private String getPlugTypeString(int plugType) {
        String plugTypeString = "Not Charging";
        switch (plugType) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugTypeString = "Charging AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugTypeString = "Charging USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugTypeString = "Charging(WIRELESS)";
        }
        return plugTypeString;
    }

    /**
     * Any status not listed, such as the default 0, stays "Unknown".
     */
    private String getStatusString(int status) {
        String statusString = "Unknown";
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusString = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusString = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusString = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusString = "Not Charging";
                break;
        }
        return statusString;
    }

    /**
     * Last positive temperature in whole degrees Celsius, written only while HomeActivity's views
     * exist; it stays 0 until then.
     */
    public static int Temperature = 0;

    /**
     * Builds a notification that tapping does not dismiss and that opens HomeActivity, and posts
     * it under id 7.
     */
    private void showAlarmOnNotification(String info) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(BatteryService.this, HomeActivity.class);
        pendingIntent = PendingIntent.getActivity(BatteryService.this, 0,
                intent, 0);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setContentIntent(pendingIntent).setAutoCancel(false).setContentTitle("Smart Manager");
        notificationBuilder.setSmallIcon(R.drawable.digital_notification_icon);
        notificationBuilder.setContentText(info);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(7, notificationBuilder.build());
        // Marks that notificationBuilder and notificationManager are set, which
        // updateAlarmOnNotification relies on.
        isNotificationBuilderSet = true;
    }

    /**
     * Precondition: showAlarmOnNotification must have run first, or notificationBuilder and
     * notificationManager are null here.
     */
    private void updateAlarmOnNotification(String info) {
        notificationBuilder.setSmallIcon(R.drawable.digital_notification_icon);
        notificationBuilder.setContentText(info);
        notificationManager.notify(7, notificationBuilder.build());
    }

    /**
     * Holds the most recent ACTION_BATTERY_CHANGED intent for other code to read, or null before
     * the first one arrives.
     */
    public static Intent batteryIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonUtils.logCatMsg("Service onStartCommand");
        // Each call builds and registers a new receiver in this field, so the one an earlier
        // call registered is unregistered first; onDestroy unregisters the one held here.
        if (mBatInfoReceiver != null) {
            unregisterReceiver(mBatInfoReceiver);
        }
        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                // The intent is stored before any parsing, so batteryIntent updates even when the
                // battery is reported absent.
                batteryIntent = intent;
                // The -1 defaults for level and scale let a missing extra skip the percentage,
                // which then stays 0.
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                int status = intent.getIntExtra("status", 0);
                int health = intent.getIntExtra("health", 0);
                boolean present = intent.getBooleanExtra("present", false);
                int level = 0;
                // With no battery present, nothing past this point runs and no view is touched.
                if (present) {
                    if (rawlevel >= 0 && scale > 0) {
                        // Multiplying before dividing keeps integer precision, e.g. rawlevel 45
                        // and scale 50 give 4500 / 50 = 90.
                        level = (rawlevel * 100) / scale;
                    }
                    String technology = (intent.getStringExtra("technology"));
                    int plugType = intent.getIntExtra("plugged", -1);
                    int voltageRaw = intent.getIntExtra("voltage", 0);
                    int tempe = intent.getIntExtra("temperature", 0);
                    // The extra is in tenths of a degree Celsius, and integer division truncates:
                    // 287 becomes 28, and 28 * 1.8 + 32 = 82.4 °F, shown as "82.4".
                    tempe = tempe / 10;
                    double temp = tempe * 1.8 + 32;
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    String temprature2 = String.format("%.1f", temp);
                    // Millivolts to volts: 4123 becomes 4.123, shown as "4.1".
                    float voltage1 = (float) voltageRaw / 1000;

                    String voltage2 = String.format("%.1f", voltage1);


                    String batteryInfo = "Battery Level: " + String.valueOf(level) + "%\n";
                    batteryInfo += "Technology: " + technology + "\n";
                    batteryInfo += "Plugged: " + getPlugTypeString(plugType) + "\n";
                    batteryInfo += "Health: " + getHealthString(health) + "\n";
                    batteryInfo += "Status: " + getStatusString(status) + "\n";
                    batteryInfo += "Voltage: " + voltage2 + "\n";
                    batteryInfo += "Temperature: " + String.valueOf(tempe) + "\u2103" + " / " + temprature2 + "\u00B0F\n";
                    String healthInfo = getHealthString(health);
                    // Only batteryHealth is null-checked, and the other BatteryInfoActivity views
                    // are used without their own check, so they must be set whenever it is.
                    if (BatteryInfoActivity.batteryHealth != null) {
                        BatteryInfoActivity.batteryHealth.setText(healthInfo);
                        BatteryInfoActivity.temprature.setText(String.valueOf(tempe) + "\u2103" + " / " + temprature2 + "\u00B0F");
                        BatteryInfoActivity.batteryPercent.setText(String.valueOf(level) + " %");
                        BatteryInfoActivity.technology.setText("" + technology);
                        BatteryInfoActivity.chargingStatus.setText(getPlugTypeString(plugType));
                        BatteryInfoActivity.batteryVoltage.setText(voltage2 + " Volt");
                        // TimeRemaing writes to BatteryInfoActivity.timeLeft, so it is called only
                        // inside this branch, where that screen's views exist.
                        TimeRemaing(level);
                        // API 21 and up use the theme-aware getDrawable overload; older versions
                        // use the single-argument form.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            // The icon is picked by level band: 90 and above gives battery_100,
                            // 60–89 battery_80, 40–59 battery_60, 20–39 battery_40, and below 20
                            // battery_20. For example, 75 gives battery_80.
                            if (level >= 90) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_100, getApplicationContext().getTheme()));
                            } else if (level >= 60) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_80, getApplicationContext().getTheme()));
                            } else if (level >= 40) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_60, getApplicationContext().getTheme()));
                            } else if (level >= 20) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_40, getApplicationContext().getTheme()));
                            } else {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_20, getApplicationContext().getTheme()));
                            }
                        }
                        else {
                            if (level >= 90) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_100));
                            } else if (level >= 60) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_80));
                            } else if (level >= 40) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_60));
                            } else if (level >= 20) {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_40));
                            } else {
                                BatteryInfoActivity.batteryIV.setImageDrawable(getResources().getDrawable(R.drawable.battery_20));
                            }
                        }
                        // The charging icon is hidden unless the plug type is AC, USB or wireless.
                        if(getPlugTypeString(plugType).equals("Not Charging")) {
                            BatteryInfoActivity.currentIV.setVisibility(View.GONE);
                        }else BatteryInfoActivity.currentIV.setVisibility(View.VISIBLE);
                    }
                    // HomeActivity's views are updated only when batteryLevel is set; the other
                    // views it uses here have no check of their own.
                    if (HomeActivity.batteryLevel != null) {
                        // A reading of 0 or below, the default when the extra is missing, leaves
                        // both the progress bar and the static Temperature unchanged.
                        if (tempe > 0) {
                            HomeActivity.temp_progress.setProgress(tempe);
                            Temperature = tempe;
                        }
                        HomeActivity.batteryPercent.setText(String.valueOf(level) + " %");
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            if (level >= 90) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_100, getApplicationContext().getTheme()));
                            } else if (level >= 60) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_80, getApplicationContext().getTheme()));
                            } else if (level >= 40) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_60, getApplicationContext().getTheme()));
                            } else if (level >= 20) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_40, getApplicationContext().getTheme()));
                            } else {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_20, getApplicationContext().getTheme()));
                            }
                        }
                        else {
                            if (level >= 90) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_100));
                            } else if (level >= 60) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_80));
                            } else if (level >= 40) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_60));
                            } else if (level >= 20) {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_40));
                            } else {
                                HomeActivity.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_20));
                            }
                        }

                        if (getPlugTypeString(plugType).equals("Not Charging")) {
                            HomeActivity.currentImageView.setVisibility(View.GONE);
                        } else
                            HomeActivity.currentImageView.setVisibility(View.VISIBLE);
                    }
                    // Same level bands and charging-icon rule as above, keyed on
                    // NewInsatllApp.batteryLevel; this percentage text has no space before "%".
                    if (NewInsatllApp.batteryLevel != null) {
                        NewInsatllApp.batteryPercent.setText(String.valueOf(level)+"%");
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                            if (level >= 90) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_100, getApplicationContext().getTheme()));
                            } else if (level >= 60) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_80, getApplicationContext().getTheme()));
                            } else if (level >= 40) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_60, getApplicationContext().getTheme()));
                            } else if (level >= 20) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_40, getApplicationContext().getTheme()));
                            } else {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_20, getApplicationContext().getTheme()));
                            }
                        }
                        else {
                            if (level >= 90) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_100));
                            } else if (level >= 60) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_80));
                            } else if (level >= 40) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_60));
                            } else if (level >= 20) {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_40));
                            } else {
                                NewInsatllApp.batteryLevel.setImageDrawable(getResources().getDrawable(R.drawable.battery_20));
                            }
                        }
                        if (getPlugTypeString(plugType).equals("Not Charging")) {
                            NewInsatllApp.currentImageView.setVisibility(View.GONE);
                        } else
                            NewInsatllApp.currentImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the new receiver gets the current
        // battery state at once instead of waiting for the next change.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // never reads its intent, so the null intent it gets then is harmless.
        return START_STICKY;
    }

    // Rough remaining-time estimate chosen by battery level
    void TimeRemaing(int level) {
        // The bands are checked top-down in steps of 10, e.g. 55 falls in 51–60 and shows "10 h 49
        // m". A level of 0, including the default when no percentage could be computed, shows "1 h
        // 28 m".
        if (level > 90) {
            BatteryInfoActivity.timeLeft.setText("18 h 25 m");
        } else if (level > 80 && level <= 90) {
            BatteryInfoActivity.timeLeft.setText("16 h 45 m");
        } else if (level > 70 && level <= 80) {
            BatteryInfoActivity.timeLeft.setText("15 h 18 m");
        } else if (level > 60 && level <= 70) {
            BatteryInfoActivity.timeLeft.setText("13 h 19 m");
        } else if (level > 50 && level <= 60) {
            BatteryInfoActivity.timeLeft.setText("10 h 49 m");
        } else if (level > 40 && level <= 50) {
            BatteryInfoActivity.timeLeft.setText("8 h 53 m");
        } else if (level > 30 && level <= 40) {
            BatteryInfoActivity.timeLeft.setText("6 h 10 m");
        } else if (level > 20 && level <= 30) {
            BatteryInfoActivity.timeLeft.setText("4 h 25 m");
        } else if (level > 10 && level <= 20) {
            BatteryInfoActivity.timeLeft.setText("2 h 05 m");
        } else if (level <= 10) {
            BatteryInfoActivity.timeLeft.setText("1 h 28 m");
        }
    }



    /**
     * Compares the class's canonical name, ignoring case, with each running task's base activity
     * only, so an activity that is not at the bottom of its task is not found.
     */
    protected Boolean isActivityRunning(Class activityClass) {

        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)){
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }
}
