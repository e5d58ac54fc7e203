/*
 * Runs a CPU cooler screen: a scan line sweeps up and down while a background task collects the
 * other running apps and their memory use, and once that task finishes the next downward sweep
 * swaps the scanner for a cool-down button. Tapping the button plays snow and fan animations, and
 * the fan's end opens a result dialog that kills the listed apps' processes and reports a random
 * temperature drop. Leaving through the dialog or back button shows an interstitial ad if one has
 * loaded, otherwise finishes. The shared state is arrayList, written on the background thread and
 * read on the UI thread once the task completes; isScanComplete, which the scan loop polls; and
 * height, which must be set before any animation starts.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.pelmenix.apps.studio.smartmanager.batterysaver.adapters.RamAppListAdapter;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class CPUCoolerActivity extends AppCompatActivity implements Animation.AnimationListener {
    /**
     * All five animations use this activity as their listener, so onAnimationEnd tells them apart
     * by object identity.
     */
    Animation animSpinner, animMoveBottomToCenter, animMoveCenterToTop, rocketBouncing, rocketBouncingFrom;
    ImageView centerRocket;
    TextView totalRunningApps, txtTemp;
    GridView gridView;
    ArrayList<AppItem> arrayList = new ArrayList<>();
    boolean isInForeground = true;
    RelativeLayout scannerLayout, coolingAnimationLayout;
    LinearLayout coolerDownLayout, coolDownBtnLayout;
    View scanDown, scanUp;
    /**
     * Counts bounce alternations of the rocket; at 15 the rocket moves to the top and the count
     * resets to 0.
     */
    int bouncingCount = 0;
    /**
     * Screen height in pixels, set in onCreate before initialize and the first ScanUp; it is the
     * scan line's travel distance and the base for the snow images' size.
     */
    float height = 0;
    ScrollView snowContainer;
    ImageView snow1, snow2, fanLeaf;
    Toolbar toolbar;
    /**
     * Incremented at the start of each downward sweep.
     */
    int scaningCounter = 0;
    private int unusedCounter = 0;
    /**
     * Set only in LoadAppsTask.onPostExecute; the scan loop checks it only when a downward sweep
     * ends.
     */
    boolean isScanComplete = false;
    String extraText = "", extraLabel = "";
    private InterstitialAd mInterstitialAd;
    /**
     * Random value from 1 to 5, added to the displayed temperature and later reported as the
     * amount dropped.
     */
    int temperatureOffset = 0;

    private void coolingDownWork() {
        // Scales screen height by 854/240, e.g. a 1920-pixel screen gives 1920 * 854 / 240 = 6832
        // pixels.
        final int viewHeight = (int) (height * 854f / 240);
        // The same LayoutParams object is applied to both snow images, so both get the same
        // height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) snow1.getLayoutParams();
        layoutParams.height = viewHeight;
        snow1.setLayoutParams(layoutParams);
        snow2.setLayoutParams(layoutParams);

        // Moves each snow image down by its own full height over 2 seconds, slowing toward the
        // end.
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, viewHeight);
        translateAnimation.setDuration(2000);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                snowContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Posted to the container's queue so the scroll to the bottom runs after the new heights
        // are requested; the snow starts 100 ms later.
        snowContainer.post(new Runnable() {
            @Override
            public void run() {
                try {
                    snowContainer.fullScroll(ScrollView.FOCUS_DOWN);
                    snowContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                snow1.setVisibility(View.VISIBLE);
                                snow2.setVisibility(View.VISIBLE);
                                // One TranslateAnimation instance drives both snow images, so they
                                // fall together.
                                snow1.startAnimation(translateAnimation);
                                snow2.startAnimation(translateAnimation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The fan spins at the same time as the snow, and it is the fan's end, not the snow's,
        // that opens the result dialog.
        Animation fanSpinnerAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fan_cool);
        fanSpinnerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TempCoolDownDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fanLeaf.startAnimation(fanSpinnerAnimation);
    }

    /**
     * Below API 22 asks ActivityManager directly; from API 22 on it builds RunningAppProcessInfo
     * entries from the AndroidProcesses library with name, pid and uid but no package list. The
     * context is only used on the older path.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processInfos;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            processInfos = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        } else {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            processInfos = new ArrayList<>();
            for (AndroidAppProcess process : processes) {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process.name, process.pid, null);
                info.uid = process.uid;
                processInfos.add(info);
            }
        }

        return processInfos;
    }

    private void initialize() {
        // Stores the application context, not the activity, in a static holder.
        AppContextHolder.sApplicationContext = getApplicationContext();
        centerRocket = (ImageView) findViewById(R.id.centerRocket);
        totalRunningApps = (TextView) findViewById(R.id.totalRunningApps);
        txtTemp = (TextView) findViewById(R.id.txtTemp);
        gridView = (GridView) findViewById(R.id.junk_list);
        scannerLayout = (RelativeLayout) findViewById(R.id.scannerLayout);
        coolingAnimationLayout = (RelativeLayout) findViewById(R.id.coolingAnimationLayout);
        coolerDownLayout = (LinearLayout) findViewById(R.id.coolerDownLayout);
        coolDownBtnLayout = (LinearLayout) findViewById(R.id.coolDownBtnLayout);
        scanDown = findViewById(R.id.scanDown);
        scanUp = findViewById(R.id.scanUp);
        snowContainer = (ScrollView) findViewById(R.id.snowContainer);
        snow1 = (ImageView) findViewById(R.id.snow1);
        snow2 = (ImageView) findViewById(R.id.snow2);
        fanLeaf = (ImageView) findViewById(R.id.fanLeaf);

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        requestNewInterstitial();
        // Closing the ad ends the screen, the same outcome as when no ad is loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });

        // Hides the toolbar, scanner and cool-down panels and shows the cooling animation panel
        // before the animations start.
        coolDownBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                scannerLayout.setVisibility(View.GONE);
                coolerDownLayout.setVisibility(View.GONE);
                coolingAnimationLayout.setVisibility(View.VISIBLE);
                coolingDownWork();
            }
        });

        // nextInt(5) yields 0 to 4, so the offset is 1 to 5; with a battery temperature of 30 and
        // an offset of 3 the screen shows 33.
        temperatureOffset = 1 + new Random().nextInt(5);
        txtTemp.setText((BatteryService.Temperature + temperatureOffset) + "");

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Moves the downward scan line by the screen height over 1 second. When it ends it either
     * starts ScanUp, keeping the loop going, or, once the scan is complete, replaces the scanner
     * with the cool-down panel. Because the flag is read only here, the switch can come up to
     * about two sweeps after loading finishes.
     */
    public void ScanDown() {
        scaningCounter += 1;

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanDown.setVisibility(View.GONE);
                if (!isScanComplete) {
                    ScanUp();
                } else {
                    scannerLayout.setVisibility(View.GONE);
                    coolerDownLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanDown.setVisibility(View.VISIBLE);
        scanDown.startAnimation(translateAnimation);
    }

    /**
     * Mirror of ScanDown using -height; it always hands off to ScanDown, so only ScanDown can end
     * the loop.
     */
    public void ScanUp() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -height);
        translateAnimation.setDuration(1000);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanUp.setVisibility(View.GONE);
                ScanDown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanUp.setVisibility(View.VISIBLE);
        scanUp.startAnimation(translateAnimation);
    }

    /**
     * Kills the processes of every collected package, then shows a non-cancelable success dialog.
     * Its confirm button shows the interstitial if loaded, or finishes the activity.
     */
    public void TempCoolDownDialog() {
        for (AppItem app : arrayList) {
            CleanUtils.killAppProcesses(app.getPkgname());
        }
        String TempDegree = temperatureOffset + " °C Dropped";
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setCancelable(false);
        pDialog.setTitleText("CPU Optimized")
                .setContentText(TempDegree)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();

                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else
                            finish();
                    }
                })
                .show();
    }

    //load all the apps working here
    public void getallapps() {
        // Called from LoadAppsTask.doInBackground, so it runs off the UI thread and only appends
        // to arrayList.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        List<ActivityManager.RunningAppProcessInfo> procInfos = getRunningAppProcessInfo(this);
        // Keyed by pid, so processes are visited in ascending pid order and a repeated pid keeps
        // the last name seen.
        Map<Integer, String> pidMap = new TreeMap<Integer, String>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }
        Collection<Integer> keys = pidMap.keySet();
        for (int key : keys) {
            // Queries memory one pid at a time, so the inner loop handles one entry per process.
            int pids[] = new int[1];
            pids[0] = key;
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                ApplicationInfo applicationInformation = null;
                try {
                    // Treats the process name as a package name; names that do not resolve to an
                    // installed package throw NameNotFoundException and are skipped.
                    applicationInformation = getPackageManager().getApplicationInfo(pidMap.get(pids[0]), 0);
                    Drawable appIcon = packageManager.getApplicationIcon(applicationInformation);
                    String applicationName = packageManager.getApplicationLabel(applicationInformation).toString();
                    // Leaves this app out of the list.
                    if (!pidMap.get(pids[0]).equals(getApplicationContext().getPackageName())) {
                        // Memory is stored as text holding the process's total PSS in kilobytes.
                        arrayList.add(new AppItem(appIcon, applicationName, String.valueOf(pidMemoryInfo.getTotalPss()), pidMap.get(pids[0])));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //to handle intraction of animations
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The move to center leads into bouncing, and the spinner restarts itself. The two bounce
        // animations alternate, raising the count at each switch. Once the count reaches 15, the
        // next bounce end moves the rocket to the top and resets the count. The end of the move to
        // the top starts nothing.
        if (animation == animMoveBottomToCenter) {
            centerRocket.startAnimation(rocketBouncing);
        } else if (animation == animSpinner) {
            centerRocket.startAnimation(animSpinner);
        } else if (animation == animMoveCenterToTop) {

        } else if (animation == rocketBouncing && bouncingCount != 15) {
            centerRocket.startAnimation(rocketBouncingFrom);
            bouncingCount++;
        } else if ((animation == rocketBouncingFrom) && (bouncingCount != 15)) {
            centerRocket.startAnimation(rocketBouncing);
            bouncingCount++;
        } else if (bouncingCount == 15) {
            centerRocket.startAnimation(animMoveCenterToTop);
            bouncingCount = 0;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onBackPressed() {
        // Showing the ad defers finishing to the ad listener's onAdClosed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cpu_cooler_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("CPU Cooler");
        setSupportActionBar(toolbar);

        // Must be set before initialize and ScanUp, since the scan and snow animations read it.
        height = getResources().getDisplayMetrics().heightPixels;
        initialize();

        animSpinner = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.abc_slide_out_bottom);
        animMoveBottomToCenter = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move);
        animMoveCenterToTop = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.center_to_top_move);
        rocketBouncing = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rocket_bouncing);
        rocketBouncingFrom = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rocket_bouncing_from);
        animSpinner.setAnimationListener(this);
        animMoveBottomToCenter.setAnimationListener(this);
        animMoveCenterToTop.setAnimationListener(this);
        rocketBouncing.setAnimationListener(this);
        rocketBouncingFrom.setAnimationListener(this);
        centerRocket.setVisibility(View.VISIBLE);
        // Starts the scan loop right away; it repeats until LoadAppsTask sets isScanComplete.
        ScanUp();
        //fill all the lst type
        new LoadAppsTask().execute();
    }

    /**
     * this task loads all the apps in the background
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getallapps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after getallapps returns, so arrayList is complete when the
            // adapter and count are built from it.
            mRamAdapter = new RamAppListAdapter(CPUCoolerActivity.this, arrayList, false);
            gridView.setAdapter(mRamAdapter);
            // From here the next downward sweep ends the scan loop and shows the cool-down panel.
            isScanComplete = true;
            CommonUtils.logCatMsg("List Size" + arrayList.size());
            totalRunningApps.setText(String.format(getResources().getString(R.string.num_apps_format), arrayList.size()));
        }
    }

    /**
     * Assigned only when LoadAppsTask finishes.
     */
    private RamAppListAdapter mRamAdapter;
}
