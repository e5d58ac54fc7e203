/*
 * Shows battery details on one screen: it binds the text and image views into static fields,
 * restarts BatteryService, fills in the design capacity itself, and applies a font from the app's
 * assets to the text fields. Apart from the capacity, this code writes none of the other battery
 * values into these views. A banner ad is shown below them once it has loaded.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

public class BatteryInfoActivity extends AppCompatActivity {
    /**
     * Static, so each onCreate overwrites them and they always point at the views of the most
     * recently created screen.
     */
    public static TextView batteryHealth;
    public static ImageView batteryIV;
    public static TextView batteryPercent;
    public static TextView batteryVoltage;
    public static TextView chargingStatus;
    public static ImageView currentIV;
    public static TextView technology;
    public static TextView temprature;
    public static TextView timeLeft;
    TextView batteryCapacity;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * The ad layout and the divider line stay hidden unless a banner loads.
     */
    private void bannerAdWork() {
        final LinearLayout mAdLayout = (LinearLayout) findViewById(R.id.adlayout);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mAdLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.LineView).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Compares the fully qualified class name against every running service the system reports;
     * the limit of Integer.MAX_VALUE asks for the whole list.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Reads the design capacity through the hidden PowerProfile class
    public void getBatteryCapacity() {
        Object powerProfile = null;
        // If the class or its constructor cannot be reached, powerProfile stays null, the invoke
        // below throws, and the capacity text is left unchanged.
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(this);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            double doubleValue = (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
            // The double is printed as it is, so a capacity of 3000 shows as "3000.0 mAh".
            batteryCapacity.setText(doubleValue + " mAh");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_battery_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("BATTERY INFO");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        batteryHealth = (TextView) findViewById(R.id.batteryHealth);
        temprature = (TextView) findViewById(R.id.temprature);
        technology = (TextView) findViewById(R.id.technology);
        batteryVoltage = (TextView) findViewById(R.id.batteryVoltage);
        batteryCapacity = (TextView) findViewById(R.id.batteryCapacity);
        chargingStatus = (TextView) findViewById(R.id.chargingStatus);
        batteryPercent = (TextView) findViewById(R.id.batteryPercent);
        timeLeft = (TextView) findViewById(R.id.timeLeft);
        currentIV = (ImageView) findViewById(R.id.currentImageView);
        batteryIV = (ImageView) findViewById(R.id.batteryLevel);
        bannerAdWork();
        // Stops any running instance first, so each opening of the screen starts the service
        // fresh.
        if (isServiceRunning(this, BatteryService.class)) {
            stopService(new Intent(this, BatteryService.class));
        }
        startService(new Intent(this, BatteryService.class));
        // Runs after the views are bound, because it writes into batteryCapacity.
        getBatteryCapacity();
        // The same asset font is applied to the eight text fields, including the capacity field
        // filled just above.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/elitedangerexpand.ttf");
        batteryHealth.setTypeface(font);
        temprature.setTypeface(font);
        technology.setTypeface(font);
        batteryVoltage.setTypeface(font);
        chargingStatus.setTypeface(font);
        batteryPercent.setTypeface(font);
        timeLeft.setTypeface(font);
        batteryCapacity.setTypeface(font);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Every item other than the toolbar up arrow is also reported handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }
}
