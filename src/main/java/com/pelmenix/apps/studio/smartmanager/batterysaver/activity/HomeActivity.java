/*
 * Drives the home dashboard: it reads memory figures from MemoryHelper, shows used and total RAM
 * and internal storage as text and arc progress in onResume, and wires taps to the RAM, storage,
 * cleaner, cooler and battery screens. Interstitial ads sit in front of two of those screens: a
 * tap sets a destination flag and shows the ad if it is loaded, and the ad's close callback opens
 * the flagged screen; if the ad is not loaded, the screen opens directly. onCreate restarts
 * BatteryService and onDestroy stops it. The first back press offers a rating dialog and a later
 * one leaves. Further buttons and menu items open other store listings, a share sheet and a policy
 * page.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.helper.MemoryHelper;
import com.pelmenix.apps.studio.smartmanager.batterysaver.prefs.PrefsManager;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.CPUCoolerActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.CleanRamOne;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.Ram;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * onResume dereferences memoryInfo, the views and mInterstitialAd, so onCreate must assign all of
 * them before the first resume.
 */
public class HomeActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * mInterstitialAd is shown from the RAM and storage taps and reloaded on resume when not
     * ready. mInterstitialAd2 is set up with a listener that opens CleanRamOne when it closes.
     */
    InterstitialAd mInterstitialAd, mInterstitialAd2;
    MemoryHelper memoryInfo;
    TextView storageTv, ramTv, ramBtn;
    ArcProgress storageProgress, ramProgress;
    /**
     * Percentages from 0 to 100, recomputed on every resume as used over total and rounded for the
     * arcs.
     */
    double storagePercet = 0.00, ramPercent = 0.00;
    /**
     * isRamActivityLunch and isStorageActivityLunch are always set as a pair, one true and one
     * false, so the interstitial close callback knows which screen to open. isBackPressed records
     * that the rating dialog has already been offered.
     */
    Boolean isRamActivityLunch = false, isBackPressed = false, isStorageActivityLunch = false;
    /**
     * Static view references, reassigned by each onCreate, so they always point at the views of
     * the most recently created instance.
     */
    public static ImageView batteryLevel,currentImageView;
    public static TextView batteryPercent;
    public static ArcProgress temp_progress;
    /**
     * Formatted totals refreshed on every onResume; they stay empty strings until the first
     * resume.
     */
    public static String totalMemory = "", totalRam = "";

    /**
     * The close callback reads the flags only when the ad is dismissed, so the tap handlers must
     * set them before calling show(). If neither flag is set, closing the ad opens nothing.
     */
    private void InterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (isRamActivityLunch) {
                    startActivity(new Intent(HomeActivity.this, Ram.class));
                } else if (isStorageActivityLunch) {
                    startActivity(new Intent(HomeActivity.this, StorageListActivity.class));
                }

            }
        });

    }

    /**
     * Whenever this ad closes, it opens CleanRamOne unconditionally; no flag is consulted.
     */
    private void InterstitialAd2() {
        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(HomeActivity.this, CleanRamOne.class));
            }
        });

    }

    /**
     * Shows the rating dialog only when online and when fewer than five "rate now" taps are
     * recorded. Otherwise it finishes the activity at once, which is how the first back press can
     * still exit. Example: a stored count of 4 shows the dialog, a tap stores 5, and every later
     * call goes straight to finish().
     */
    private void RateUsDialog() {
        final PrefsManager prf = new PrefsManager(this);
        if (NetworkUtil.isConnectingToInternet(this) && prf.getRateClickCount() < 5) {
            final LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.rate_us_dialog_layout, null);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setView(dialogView);
            TextView title = (TextView) dialogView.findViewById(R.id.title);
            TextView sub_title = (TextView) dialogView.findViewById(R.id.description);
            Button rateNow = (Button) dialogView.findViewById(R.id.RateNow);
            Button sendFeeback = (Button) dialogView.findViewById(R.id.remindLetter);
            Button cancel = (Button) dialogView.findViewById(R.id.cancel);
            // The dialog is created before the listeners so each click handler can dismiss this
            // same instance.
            final AlertDialog b = adb.create();

            rateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this button advances the stored count; feedback and cancel leave it
                    // unchanged, so the dialog keeps reappearing until rate is tapped five times.
                    prf.setRateClickCount(prf.getRateClickCount() + 1);

                    try {
                        // The market scheme opens the store app; if no activity can handle it, the
                        // catch retries with the store's web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                    b.dismiss();
                }
            });

            sendFeeback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    try {
                        // getPackageInfo throws when that package is not installed, and any
                        // exception falls through to the browser link below.
                        getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" +
                                "0000000000000000"));
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePublisherPage/"));

                    }
                    startActivity(intent);
                    b.dismiss();

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                }
            });


            b.show();
        } else {


            // Reached when offline or after five recorded rating taps; the activity closes without
            // a prompt.
            finish();
        }
    }

    /**
     * Returns true when the package manager knows the name. Only NameNotFoundException is mapped
     * to false; any other exception propagates to the caller.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Shows a guide dialog whose positive button opens the system internal storage settings. No
     * cache is cleared by this code; that is left to the settings screen.
     */
    private void clearCache() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.guide_layout, null);
        builder.setView(dialog_layout);
        builder.setPositiveButton("Got It", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    /**
     * Prints at most two decimals and drops trailing zeros, so 1.5 gives "1.5", 3.0 gives "3" and
     * 1.256 gives "1.26".
     */
    public static String floatForm(double d) {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Returns false at the first permission that is not granted. It returns true below API 23,
     * when context or permissions is null, or when no permissions are passed.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens an installed app through its launcher intent. For a missing package it opens the store
     * listing instead, trying the market scheme first and falling back to the web page when no app
     * handles it.
     */
    private void loadApplication(String AppName) {
        if (appInstalledOrNot(AppName)) {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(AppName);
            // A package without a launcher activity has nothing to open.
            if (LaunchIntent != null) {
                startActivity(LaunchIntent);
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + AppName)));
            }
        }
    }

    /**
     * Builds a fresh default request on each call. onResume calls it only when the ad is not
     * already loaded, so a ready ad is never replaced.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Picks the largest power-of-1024 unit that size reaches and divides by it, then formats with
     * floatForm. Example: 1536 gives 1536/1024 = 1.5, so "1.5 KB"; 5,368,709,120 is 5 × 1024³, so
     * "5 GB". Negative sizes fall into the first branch and print as bytes.
     */
    public String formatSize(long size) {
        long kbyte = 1024;
        long mbyte = kbyte * 1024;
        long gbyte = mbyte * 1024;
        long tbyte = gbyte * 1024;
        long pbyte = tbyte * 1024;
        // 1024^6 is 2^60, which still fits in a long, so none of these products overflow; the
        // largest long comes out near 8 Eb.
        long ebyte = pbyte * 1024;
        if (size < kbyte) {
            return floatForm(size) + " byte";
        } else if (size >= kbyte && size < mbyte) {
            return floatForm((double) size / kbyte) + " KB";
        } else if (size >= mbyte && size < gbyte) {
            return floatForm((double) size / mbyte) + " MB";
        } else if (size >= gbyte && size < tbyte) {
            return floatForm((double) size / gbyte) + " GB";
        } else if (size >= tbyte && size < pbyte) {
            return floatForm((double) size / tbyte) + " TB";
        } else if (size >= pbyte && size < ebyte) {
            return floatForm((double) size / pbyte) + " PB";
        } else if (size >= ebyte) {
            return floatForm((double) size / ebyte) + " Eb";
        }
        return "???";
    }


    /**
     * The flag is set even when RateUsDialog finished the activity instead of showing the dialog,
     * so any later back press simply finishes.
     */
    @Override
    public void onBackPressed() {
        if (!isBackPressed) {
            RateUsDialog();
            isBackPressed = true;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Captured by the storage click listener. The same array goes to requestPermissions with
        // request code 2.
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        memoryInfo = new MemoryHelper(this);
        storageTv = (TextView) findViewById(R.id.storage);
        ramTv = (TextView) findViewById(R.id.ram);
        storageProgress = (ArcProgress) findViewById(R.id.storage_progress);
        ramProgress = (ArcProgress) findViewById(R.id.ram_progress);
        temp_progress = (ArcProgress) findViewById(R.id.temp_progress);
        ramBtn = (TextView) findViewById(R.id.ramBtn);
        batteryPercent = (TextView) findViewById(R.id.batteryPercent);
        batteryLevel = (ImageView) findViewById(R.id.batteryLevel);
        currentImageView = (ImageView) findViewById(R.id.currentImageView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // Each figure is passed to formatSize, which reads the value as a byte count.
        CommonUtils.logCatMsg("RamMemorySize " + formatSize(memoryInfo.totalRamMemorySize()));
        CommonUtils.logCatMsg("UsedRamValue " + formatSize(memoryInfo.usedRamValue()));
        CommonUtils.logCatMsg("TotalInternalMemorySize " + formatSize(memoryInfo.getTotalInternalMemorySize()));
        CommonUtils.logCatMsg("UsedInternalValue " + formatSize(memoryInfo.usedInternalValue()));

        batteryLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, BatteryInfoActivity.class));
            }
        });
        // When the ad is ready, the flags route its close callback to Ram. Otherwise Ram opens at
        // once, so an unloaded ad never blocks the screen.
        ramBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    isRamActivityLunch = true;
                    isStorageActivityLunch = false;
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(HomeActivity.this, Ram.class));
                }

            }
        });

        storageProgress.setOnClickListener(new OnClickListener() {
            // requestPermissions is an API 23 call. It is only reached when hasPermissions returns
            // false, which never happens below API 23.
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (hasPermissions(HomeActivity.this, PERMISSIONS)) {
                    if (mInterstitialAd.isLoaded()) {
                        isStorageActivityLunch = true;
                        isRamActivityLunch = false;
                        mInterstitialAd.show();
                    } else {
                        startActivity(new Intent(HomeActivity.this, StorageListActivity.class));

                    }
                } else {
                    // Code 2 must match the case in onRequestPermissionsResult, which opens the
                    // storage list once the permissions are granted.
                    requestPermissions(PERMISSIONS, 2);
                }


            }
        });

        // Opens CleanRamOne directly, with no interstitial in front.
        ramProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CleanRamOne.class));

            }
        });

        temp_progress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CPUCoolerActivity.class));
            }
        });

        findViewById(R.id.clearCache).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        // A banner's container becomes visible only in onAdLoaded, so a failed load leaves it as
        // the layout defines it.
        AdView mAdView = (AdView) findViewById(R.id.madView);
        AdRequest adRequest4 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest4);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        });

        AdView mAdView1 = (AdView) findViewById(R.id.madView1);
        AdRequest adRequest5 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest5);
        mAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.adlayout1).setVisibility(View.VISIBLE);
            }
        });
        // Both interstitials must exist before onResume, which calls isLoaded on mInterstitialAd.
        InterstitialAd();
        InterstitialAd2();

        // Stopping a running instance first means each creation of this screen restarts the
        // service rather than sending another start to a live one.
        if (BatteryInfoActivity.isServiceRunning(this, BatteryService.class)) {
            stopService(new Intent(this, BatteryService.class));
        }
        startService(new Intent(this, BatteryService.class));


        ImageView audioPlayer = (ImageView) findViewById(R.id.audioPlayer);
        ImageView videoRecorder = (ImageView) findViewById(R.id.videoRecorder);
        ImageView gpsSpeedometer = (ImageView) findViewById(R.id.gpsSpeedometer);
        ImageView pencileSketch = (ImageView) findViewById(R.id.pencileSketch);
        ImageView gpsRouteFinder = (ImageView) findViewById(R.id.GpsRouteFinder);
        ImageView aroundMePlaces = (ImageView) findViewById(R.id.aroundMePlaces);
        ImageView digitalGpsSpeedometer = (ImageView) findViewById(R.id.digitalGpsSpeedometer);

        // Each of these tiles opens a related app, or its store page, through loadApplication.
        gpsSpeedometer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.apps.studio.gps.speedometer.offline");
            }
        });

        gpsRouteFinder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.appsstudio.gps.route.finder.map");
            }
        });
        pencileSketch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.apps.studio.pencil.sketch");
            }
        });
        audioPlayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.apps.studio.audio.player");
            }
        });
        videoRecorder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.apps.studio.screen.capture.recorder");
            }
        });
        digitalGpsSpeedometer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.apps.studio.gps.speedometer.digitalmeter.offline");
            }
        });
        aroundMePlaces.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplication("com.pelmenix.apps.studio.around.me.places");
            }
        });

        // Uses the same market-then-web fallback as the rating dialog, but leaves the stored rate
        // count untouched.
        findViewById(R.id.RateUs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        // Sends the store web link for this package as plain text through a chooser, so the user
        // picks the target app each time.
        findViewById(R.id.Share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                CommonUtils.logCatMsg(appPackageName);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            }
        });

        // Searches the store by publisher name, again trying the market scheme before the web
        // page.
        findViewById(R.id.MoreApps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example+Publisher")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + "Example+Publisher")));
                }

            }
        });
        // Each view loads its own Animation instance from the same resource.
        gpsSpeedometer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
        pencileSketch.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
        gpsRouteFinder.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
        audioPlayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
        videoRecorder.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
        digitalGpsSpeedometer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
        aroundMePlaces.startAnimation(AnimationUtils.loadAnimation(this, R.anim.feedinout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the main menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Ties the service's lifetime to this screen. The check skips stopService when
     * isServiceRunning reports that the service is not running.
     */
    @Override
    protected void onDestroy() {
        if (BatteryInfoActivity.isServiceRunning(this, BatteryService.class)) {
            stopService(new Intent(this, BatteryService.class));
        }
        super.onDestroy();
    }


    /**
     * Not an override here; it handles nothing and returns true.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }


    /**
     * Returns true for every item, including ids it does not handle, so the superclass never sees
     * any selection. The rate, share and more branches repeat the matching button handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_rate_us) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        } else if (id == R.id.nav_share) {
            String appPackageName = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            CommonUtils.logCatMsg(appPackageName);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageName);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share via"));

        } else if (id == R.id.nav_more) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Example+Publisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + "Example+Publisher")));
            }

        } else if (id == R.id.privacy_policy) {
            // Unlike the other branches, any exception here is caught and only printed, so a
            // failed launch gives the user no message.
            try {

                startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/Example%20Publisher%2FPrivacy%20Policy%2Fprivacy_policy.html?alt=media&token=YOUR_TOKEN")));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 2 is acted on; results for any other code are ignored.
        switch (requestCode) {
            case 2: {
                // Only the last result decides
                boolean permissionGranted = false;
                // If the request was cancelled, grantResults is empty, the loop never runs and the
                // result counts as denied.
                for (int i = 0; i < grantResults.length; i++) {
                    permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                if (permissionGranted) {
                    // Opens the storage list directly, without the interstitial that the tap path
                    // uses.
                    startActivity(new Intent(getBaseContext(), StorageListActivity.class));

                } else {
                    CommonUtils.Toast(this, "Smart Manager cannot work properly without giving Location Permission.Please allow permission first");

                }
            }
        }
    }

    /**
     * Recomputes every figure on each resume, so the dashboard reflects changes made in screens
     * opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();


        // RAM values go through ramFormate, while storage values go through formatSize.
        ramTv.setText(ramFormate(memoryInfo.usedRamValue()) + " / " + ramFormate(memoryInfo.totalRamMemorySize()));
        storageTv.setText(formatSize(memoryInfo.usedInternalValue()) + " / " + formatSize(memoryInfo.getTotalInternalMemorySize()));
        // Used over total, scaled to a percentage and rounded for the arc: 24 GB used of 32 GB
        // gives 0.75 × 100 = 75. A total and used of zero give NaN, which Math.round turns into 0.
        storagePercet = (memoryInfo.usedInternalValue() / (double) memoryInfo.getTotalInternalMemorySize()) * 100;
        storageProgress.setProgress((int) Math.round(storagePercet));
        ramPercent = (memoryInfo.usedRamValue() / (double) memoryInfo.totalRamMemorySize()) * 100;
        ramProgress.setProgress((int) Math.round(ramPercent));

        totalMemory = formatSize(memoryInfo.getTotalInternalMemorySize());
        totalRam = ramFormate(memoryInfo.totalRamMemorySize());


        if (!mInterstitialAd.isLoaded()) {
            requestNewInterstitial();
        }


    }

    /**
     * Reads param as megabytes. Above 1024 it divides by 1024 and labels the result GB with at
     * most one decimal; otherwise it shows the raw value as MB. Examples: 3072 gives "3 GB" and
     * 1536 gives "1.5 GB". 1024 gives temp1 exactly 1, which is not greater than 1, so "1024 MB";
     * 512 gives "512 MB". On an exception it returns the empty string.
     */
    public String ramFormate(long param) {
        String formatedB = "";
        DecimalFormat decimalFormat = new DecimalFormat("#.#");

        double temp = param;
        double temp1 = param / 1024.0;
        try {

            if (temp1 > 1) {
                formatedB = decimalFormat.format(temp1).concat(" GB");
            } else {

                formatedB = decimalFormat.format(temp).concat(" MB");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatedB;
    }

    /**
     * Looks for one specific package among the installed packages. If found, it posts a custom
     * notification showing that app's icon, which opens NewInsatllApp with the package name.
     * Nothing is posted when the package is absent.
     */
    public void startAppNotification() {
        Drawable icon = null;

        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        // Scans the whole list without stopping at a match.
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);

            if (p.packageName.equals("com.pelmenix.apps.studio.gps.speedometer.offline")) {
                icon = p.applicationInfo.loadIcon(getPackageManager());
            }
        }
        // Without that app installed there is nothing to report on.
        if (icon == null) {
            return;
        }
        NotificationManager no_notify_mgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // The builder only sets the small icon; the visible content comes from the RemoteViews
        // assigned to contentView below.
        Notification.Builder my_noti = new Notification.Builder(this)
                .setSmallIcon(R.drawable.batterynotification);
        Notification push_notify = my_noti.build();

        RemoteViews remot = new RemoteViews(this.getPackageName(), R.layout.appnotification);
        Bitmap bit = CommonUtils.toBitmap(icon);

        remot.setTextViewText(R.id.alert, "Urdu Keyboard is Safe");
        remot.setTextViewText(R.id.txtx_discrp, "click to view details");
        remot.setImageViewBitmap(R.id.notifiation_image, bit);

        Intent i = new Intent(this, NewInsatllApp.class);
        i.putExtra("pkgname", "com.pelmenix.apps.studio.gps.speedometer.offline");

        // Request codes 1 and 0 keep the two PendingIntents distinct even though they wrap the
        // same Intent. The body one is one-shot; the button one is updated in place on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_ONE_SHOT);
        push_notify.contentView = remot;
        push_notify.contentIntent = contentIntent;
        // Auto-cancel removes the notification once its body is tapped.
        push_notify.flags |= Notification.FLAG_AUTO_CANCEL;

        // This is set after remot was attached, and it still takes effect because contentView
        // holds the same RemoteViews object.
        remot.setOnClickPendingIntent(R.id.checkdetail, PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));

        // On API 19 and below the detail button is hidden, so only the notification body takes
        // taps there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            remot.setViewVisibility(R.id.checkdetail, View.INVISIBLE);
        }


        // A later call with id 2 replaces this notification instead of adding another.
        no_notify_mgr.notify(2, push_notify);
    }


}
