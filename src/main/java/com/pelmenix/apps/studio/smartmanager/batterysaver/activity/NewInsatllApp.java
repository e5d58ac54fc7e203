/*
 * Shows details of one package named by the "pkgname" extra of the incoming intent: its icon,
 * label, version, storage use and the memory of its running processes. It also shows device-wide
 * storage and RAM percentages, refreshed in onResume, and three tiles that open other screens.
 * onCreate passes its own launching intent to onNewIntent, so the first intent and later ones go
 * through the same code, which fills the shared pkgName field that the check-detail button and
 * getallapps read afterwards. BatteryService is restarted on create and stopped on destroy, and a
 * banner ad, an interstitial ad and a slider of banners that open or install other packages are
 * set up alongside.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.helper.MemoryHelper;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.Ram;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.NetworkUtil;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

public class NewInsatllApp extends AppCompatActivity {

    Drawable app_icon;
    ImageView mAppIcon;
    TextView mAppName, mAppVersion, mAppPackageName, mAppStorageUsed, mAppRamUsed;

    /**
     * Filled by onNewIntent from the matching installed package; pkgName is then used by the
     * check-detail button, the storage query and getallapps.
     */
    String pkgName, appName, appVersion, mAppSize;
    int appVerCode;

    Button checkdetail;

    InterstitialAd mInterstitialAd;

    /**
     * Public static, so these views can be reached without a reference to this activity instance.
     */
    public static ImageView batteryLevel;
    public static TextView batteryPercent;
    public static ImageView currentImageView;
    IntentFilter intentFilter;

    //Storage
    MemoryHelper memoryInfo;
    TextView storageProgress, ramProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_install_app);

        // The interstitial only gets a unit id and a load request here; requestNewInterstitial
        // issues the request.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        requestNewInterstitial();


        storageProgress = (TextView) findViewById(R.id.storage_progress);
        ramProgress = (TextView) findViewById(R.id.ram_progress);

        memoryInfo = new MemoryHelper(this);

        //Battery Work

        batteryPercent = (TextView) findViewById(R.id.batteryPercent);
        batteryLevel = (ImageView) findViewById(R.id.batteryLevel);
        currentImageView = (ImageView) findViewById(R.id.currentImageView);

        checkdetail = (Button) findViewById(R.id.checkdetail);
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // Stopping a running instance before startService makes the service start afresh instead
        // of keeping its old state.
        if (BatteryInfoActivity.isServiceRunning(this, BatteryService.class)) {
            stopService(new Intent(NewInsatllApp.this, BatteryService.class));
        }
        startService(new Intent(NewInsatllApp.this, BatteryService.class));

        //for Banner Ads loading Starts
        bannerAd();

        // Routes the launching intent through the same path as intents delivered later, so the
        // package details are filled on first creation too.
        onNewIntent(getIntent());

        /*
        * Widget Start
        * */
        findViewById(R.id.batteryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // HomeActivity is started before the target screen and this activity then
                // finishes, so with default launch modes, Back from the target screen lands on
                // HomeActivity rather than here.
                startActivity(new Intent(NewInsatllApp.this, HomeActivity.class));
                startActivity(new Intent(NewInsatllApp.this, BatteryInfoActivity.class));

                finish();
            }
        });

        findViewById(R.id.storageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(NewInsatllApp.this, HomeActivity.class));
                startActivity(new Intent(NewInsatllApp.this, StorageListActivity.class));

                finish();
            }
        });

        findViewById(R.id.ramLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(NewInsatllApp.this, HomeActivity.class));
                startActivity(new Intent(NewInsatllApp.this, Ram.class));

                finish();
            }
        });

        checkdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An installed package is opened through its launch intent; an absent one is
                // looked up in the store instead, first through the market: scheme and, if no
                // activity handles it, through the web URL.
                if (appInstalledOrNot(pkgName)) {

                    Intent intent_App = NewInsatllApp.this.getPackageManager().getLaunchIntentForPackage(pkgName);
                    // A package without a launcher activity (a plugin, say) has nothing to open.
                    if (intent_App != null) {
                        startActivity(intent_App);
                    }

                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName)));
                    }
                }

                // The activity finishes after either branch, including when there was nothing to
                // launch.
                finish();
            }
        });

        SliderWork();
    }

    @Override
    protected void onDestroy() {
        if (BatteryInfoActivity.isServiceRunning(this, BatteryService.class)) {
            stopService(new Intent(NewInsatllApp.this, BatteryService.class));
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The package name is read from the delivered intent under the key "pkgname".
        String packageNeme = intent.getStringExtra("pkgname");

        // A null extra skips the whole refresh and leaves the views as they were.
        if (packageNeme != null) {

            mAppIcon = (ImageView) findViewById(R.id.notifiation_image);
            mAppName = (TextView) findViewById(R.id.alert);
            mAppVersion = (TextView) findViewById(R.id.txtx_discrp);

            mAppPackageName = (TextView) findViewById(R.id.mAppPackage);
            mAppStorageUsed = (TextView) findViewById(R.id.mAppStorageUsed);
            mAppRamUsed = (TextView) findViewById(R.id.mAppRamUsed);


            // Scans every installed package for an exact name match; if none matches, the fields
            // keep whatever values they held before.
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo info = packages.get(i);
                if (info.packageName.equals(packageNeme)) {

                    pkgName = packageNeme;
                    appName = info.applicationInfo.loadLabel(getPackageManager()).toString();
                    appVersion = info.versionName;
                    appVerCode = info.versionCode;
                    app_icon = info.applicationInfo.loadIcon(getPackageManager());

                }
            }

            PackageManager pm = getPackageManager();
            // A fair semaphore with one permit, released by the stats callback once the storage
            // text is posted.
            final Semaphore codeSizeSemaphore = new Semaphore(1, true);

            try {
                // getPackageSizeInfo is hidden API, so it is called via reflection
                Method getPackageSizeInfo = pm.getClass().getMethod(

                        "getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);

                // The result arrives later through the observer, so the label lines below are set
                // before the storage size is known.
                getPackageSizeInfo.invoke(pm, pkgName,
                        new IPackageStatsObserver.Stub() {

                            @Override
                            public void onGetStatsCompleted(
                                    final PackageStats pStats, boolean succeeded) {

                                // A failed query brings no stats and leaves the storage line as
                                // it was.
                                if (!succeeded) {
                                    return;
                                }
                                // Storage is the sum of code, data and cache bytes; for example
                                // 3145728 + 1048576 + 524288 = 4718592 bytes, shown as "4.5 MB".
                                CommonUtils.logCatMsg("Storage used  : " + bytesToHuman(pStats.codeSize + pStats.dataSize + pStats.cacheSize));


                                // The callback comes on a binder thread, so the view is set on
                                // the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAppStorageUsed.setText("Storage used  : " + bytesToHuman(pStats.codeSize + pStats.dataSize + pStats.cacheSize));
                                    }
                                });
                                codeSizeSemaphore.release();
                            }
                        }

                );

            } catch (Exception e) {
                e.printStackTrace(System.err);
                CommonUtils.logCatMsg("Error " + e.getMessage());
            }
            // These views get values from the package scan above; getallapps then fills the RAM
            // line.
            mAppIcon.setImageDrawable(app_icon);
            mAppPackageName.setText(pkgName);
            mAppName.setText(appName);
            mAppVersion.setText(appVersion + " (" + appVerCode + ")");
            getallapps();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Storage

        double usedInternalPercentage = ((double) memoryInfo.usedInternalValue() / (double) memoryInfo.getTotalInternalMemorySize()) * 100;
        storageProgress.setText((int) Math.round(usedInternalPercentage) + "%");

        //Ram

        double usedRamPercentage = ((double) memoryInfo.usedRamValue() / (double) memoryInfo.totalRamMemorySize()) * 100;
        ramProgress.setText((int) Math.round(usedRamPercentage) + "%");
    }

    //******************** Package is installed or not *******************//

    private boolean appInstalledOrNot(String uri) {
        // getPackageInfo throws NameNotFoundException when no package has that name, which is the
        // only way this method returns false.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //***************** for Slider Pill Work *************//

    private void SliderWork() {

        // Builds one slide per entry of the map below, keyed by the package to open and holding
        // the banner drawable to show.
        final SliderLayout sliderLayout = (SliderLayout) findViewById(R.id.sliderlayout);

        HashMap<String, Integer> file_maps = new HashMap<>();

        file_maps.put("com.pelmenix.appsstudio.gps.route.finder.map", R.drawable.banner_gps_route_finder);
        file_maps.put("com.pelmenix.apps.studio.gps.speedometer.offline", R.drawable.banner_gps_speedometer);
        file_maps.put("com.pelmenix.apps.studio.audio.player", R.drawable.baner_audio_player);
        file_maps.put("com.pelmenix.apps.studio.pencil.sketch", R.drawable.banner_pencil_sketch);
        file_maps.put("com.pelmenix.apps.studio.screen.capture.recorder", R.drawable.banner_screen_reccoder);
        file_maps.put("com.pelmenix.appsstudio.led.scroller.leddisplay.free", R.drawable.banner_led_scroller);
        file_maps.put("com.pelmenix.appsstudio.qrcodereader.barcode.scanner.free", R.drawable.banner_qr_scanner);

        // HashMap iteration order follows hashing, not insertion order, so the slide order can
        // differ from the order of the put calls.
        for (final String name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image(file_maps.get(name))
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Each listener captures its own key through the final loop variable,
                            // so every slide opens the package it was built for.
                            launch(name);
                        }
                    });

            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            sliderLayout.addSlider(textSliderView);
        }

        sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        // Sets how long each slide stays before the slider moves on: 5000 ms.
        sliderLayout.setDuration(5000);
    }

    /**
     * Unlike the check-detail button, the store is opened only when NetworkUtil reports a
     * connection; otherwise a toast is shown and nothing is started.
     */
    private void launch(String packName) {

        if (appInstalledOrNot(packName)) {

            PackageManager manager = getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packName);
            if (intent != null) {
                startActivity(intent);
            }

        } else {
            if (NetworkUtil.isConnectingToInternet(NewInsatllApp.this)) {
                try {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));

                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packName)));
                }
            } else {
                CommonUtils.Toast(NewInsatllApp.this, "No Internet Connection!");

            }
        }
    }

    //******************** for human readable byte sizes *****************//
    public static String bytesToHuman(long size) {

        // Each unit is 1024 times the one before, from kilobyte up to exabyte; Eb is 2^60, which
        // still fits in a long.
        long Kb = 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        // Picks the first range that holds the size and divides by that unit; for example 1536 is
        // at least Kb and below Mb, so it becomes 1536 / 1024 = 1.5 and returns "1.5 KB". Any
        // negative size is below Kb and is returned as a plain byte count.
        if (size < Kb)
            return floatForm((double) size) + " byte";
        if (size >= Kb && size < Mb)
            return floatForm((double) size / Kb) + " KB";
        if (size >= Mb && size < Gb)
            return floatForm((double) size / Mb) + " MB";
        if (size >= Gb && size < Tb)
            return floatForm((double) size / Gb) + " GB";
        if (size >= Tb && size < Pb)
            return floatForm((double) size / Tb) + " TB";
        if (size >= Pb && size < Eb)
            return floatForm((double) size / Pb) + " PB";
        if (size >= Eb)
            return floatForm((double) size / Eb) + " EB";

        return "???";
    }

    public static String floatForm(double d) {
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.0 gives "1"
        // and 2/3 gives "0.67", rounded with DecimalFormat's default half-even mode.
        return new DecimalFormat("#.##").format(d);
    }

    private void bannerAd() {

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is attached after loadAd; when the ad loads, the bottom layout is hidden
        // and the ad layout is shown, and if it never loads the bottom layout stays visible.
        mAdView.loadAd(adRequest);


        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                findViewById(R.id.bottomLayout).setVisibility(View.GONE);
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);

            }
        });
    }

    public void getallapps() {

        // Inside this method the local memoryInfo hides the MemoryHelper field of the same name;
        // the device-wide figures it reads are only logged.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        CommonUtils.logCatMsg(" memoryInfo.availMem " + memoryInfo.availMem + "\n");
        CommonUtils.logCatMsg(" memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
        CommonUtils.logCatMsg(" memoryInfo.threshold " + memoryInfo.threshold + "\n");

        // Running processes are listed through AndroidProcesses, and only those whose process name
        // equals pkgName exactly are kept, so processes whose names add a suffix to the package
        // name do not count.
        List<ActivityManager.RunningAppProcessInfo> procInfos = AndroidProcesses.getRunningAppProcessInfo(this);
        // A TreeMap keeps the pids in ascending order, which sets the order in which they are
        // queried below.
        Map<Integer, String> pidMap = new TreeMap<>();

        CommonUtils.logCatMsg("Size " + procInfos.size());

        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {

            if (runningAppProcessInfo.processName.equals(pkgName))
                pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }
        // With no matching process the map is empty, the loop below does not run, and the RAM
        // label keeps its earlier text.
        Collection<Integer> keys = pidMap.keySet();

        for (int key : keys) {
            // Memory info is requested for one pid at a time, so every call returns an array with
            // a single entry.
            int pids[] = new int[1];
            pids[0] = key;
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);

            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                CommonUtils.logCatMsg(" pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
                CommonUtils.logCatMsg(" pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
                CommonUtils.logCatMsg(" pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");

                // the memory values are in kB, bytesToHuman expects bytes; PSS already holds the
                // private dirty pages
                mAppRamUsed.setText(bytesToHuman(pidMemoryInfo.getTotalPss() * 1024L));
            }
        }
    }

    private void requestNewInterstitial() {
        // Builds a default request with no extra targeting and starts loading the interstitial
        // created in onCreate.
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }


}
