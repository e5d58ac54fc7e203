/*
 * Lists the running apps with their memory use under a header of RAM figures, and ends them all on
 * request. onCreate sets up the views, the interstitial ad and a spinning rocket, then starts
 * LoadAppsTask. That task runs getallapps off the UI thread to fill arrayList; its onPostExecute
 * builds the adapter, fills the header through action() and hides the animation. The end-all
 * button calls clean_ram, which kills each listed package, then empties the rows in timed passes
 * and shows a result dialog. Both the dialog's Ok and closing the ad finish the activity, and
 * isInForeground gates the button and the dialog.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import recyclerview.item.animation.animators.ListItemAnimator;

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
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.helper.MemoryHelper;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements AnimationListener so the single onAnimationEnd can chain all five rocket animations,
 * telling them apart by object identity.
 */
public class CleanRamOne extends AppCompatActivity implements Animation.AnimationListener {
    public static TextView txtTotalApps, txtUsedRam, txtFreeRam, txtTotalRam;
    /**
     * Filled by getallapps on LoadAppsTask's background thread and read on the UI thread only
     * after onPostExecute; its size drives the header's app count and the end of the cleaning
     * passes.
     */
    ArrayList<AppItem> arrayList = new ArrayList<AppItem>();
    /**
     * Cleared in onPause and set again in onResume, so the end-all button and the cleaned dialog
     * act only while the screen is in front.
     */
    boolean isInForeground = true;
    AppItem appModel;
    ListView list;
    private RamAdapter mRamAdapter;
    ImageView centerRocket;
    Animation animMoveCenterToTop;
    Animation animMoveBottomToCenter;
    Animation rocketBouncing, rocketBouncingFrom;

    Animation animSpinner;
    /**
     * Counts bounce legs in onAnimationEnd; at 15 the rocket moves to the top and the count goes
     * back to 0.
     */
    int bouncingCount = 0;
    Long free_ram;
    private InterstitialAd mInterstitialAd;
    RecyclerViewHeader header;

    RecyclerView recyclerView;
    private RamHeaderView mHeaderViewRam;
    TextView ramProgress;
    TextView btn_EndAllApps;

    /**
     * On API 22 and up the AndroidProcesses library supplies the processes, and each is wrapped as
     * a RunningAppProcessInfo with its name, pid and uid. Below that, ActivityManager's list is
     * returned as is, so callers handle one type on every API level.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        List<ActivityManager.RunningAppProcessInfo> list;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            ArrayList<ActivityManager.RunningAppProcessInfo> arrayList = new ArrayList<>();
            for (AndroidAppProcess androidAppProcess : processes) {
                // The package list argument is null, so only processName, pid and uid are usable
                // on these entries.
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo(androidAppProcess.name, androidAppProcess.pid, null);
                runningAppProcessInfo.uid = androidAppProcess.uid;
                arrayList.add(runningAppProcessInfo);
            }
            list = arrayList;
        } else {
            list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        }
        return list;
    }

    private void initialize() {
        AppContextHolder.sApplicationContext = getApplicationContext();
        header = (RecyclerViewHeader) findViewById(R.id.header);
        recyclerView = (RecyclerView) findViewById(R.id.junk_list);
        recyclerView.setItemAnimator(new ListItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Built here but only added to the header in LoadAppsTask.onPostExecute, once there is
        // data to show.
        mHeaderViewRam = new RamHeaderView(CleanRamOne.this, recyclerView);

        ramProgress = (TextView) findViewById(R.id.ram_progress);
        centerRocket = (ImageView) findViewById(R.id.fanLeaf);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        requestNewInterstitial();
        // Closing the ad ends the screen; onBackPressed relies on this when it shows the ad
        // instead of calling finish itself.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
        btn_EndAllApps = (TextView) findViewById(R.id.btn_end_allApps);
        btn_EndAllApps.setVisibility(View.VISIBLE);

        btn_EndAllApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is set once LoadAppsTask has filled the list; before that there is
                // nothing to end.
                if (isInForeground && mRamAdapter != null) {
                    clean_ram();
                }
            }
        });

        Log.i("iamin", "action = " + getAvailableRam());

        free_ram = getAvailableRam();


    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void updateRamProgress() {
        MemoryHelper memoryHelper = new MemoryHelper(this);
        // The cast makes the division floating point, so small ratios are not cut to 0. Example:
        // 1,500 used of 4,000 gives 37.5, which Math.round turns into 38.
        double d = (double) memoryHelper.usedRamValue() / memoryHelper.totalRamMemorySize() * 100.0D;
        ramProgress.setText((int) Math.round(d) + "");
    }

    public void action() {
        // Writes into RamHeaderView's static views, not this class's fields; called after loading,
        // on every resume and once cleaning has emptied the list.
        RamHeaderView.txtTotalApps.setText(String.valueOf(arrayList.size()) + " app(s)");

        RamHeaderView.ramProgress.setText(Integer.parseInt(getPercentageusedRam()) + "");
        RamHeaderView.txtFreeRam.setText(SizeFormatter.bytesToHuman(getAvailableRam()) + " free");
        // Used memory is derived as total minus available, so it counts system and apps together.
        RamHeaderView.txtUsedRam.setText("System and Apps: " + SizeFormatter.bytesToHuman(getTotalRamSize() - getAvailableRam()));
        RamHeaderView.txtTotalRam.setText("Total: " + SizeFormatter.bytesToHuman(getTotalRamSize()));
    }

    public void clean_ram() {

        // Kills every listed package first; the rows are only removed from the screen afterwards
        // by the passes below.
        for (AppItem item : arrayList) {
            CleanUtils.killAppProcesses(item.getPkgname());
        }


        // remove all processes from GUI
        if (arrayList.size() == 0) {
            if (isInForeground) ram_cleaned();
        } else {


            // Created on the UI thread, because clean_ram runs from the click listener, so each
            // posted pass runs there too.
            final Handler handler = new Handler();
            // Set by the one pass that finds the list empty.
            final AtomicBoolean cleaned = new AtomicBoolean();
            // poll every half second until the list has been emptied on the UI thread
            Thread updation = new Thread(new Runnable() {
                public void run() {
                    // The worker only sleeps and posts. All adapter removals happen in the posted
                    // runnable, and the loop stops once a pass has found the list empty.
                    while (!cleaned.get()) {
                        try {
                            Thread.sleep(500);
                            handler.post(new Runnable() {
                                public void run() {
                                    if (arrayList.size() != 0) {
                                        for (int i = 0; i < arrayList.size(); i++) {
                                            mRamAdapter.remove(i);
                                        }
                                        // Refreshes the count after each pass, so it falls as rows
                                        // go.
                                        RamHeaderView.txtTotalApps.setText(String.valueOf(arrayList.size()) + " app(s)");

                                    } else if (cleaned.compareAndSet(false, true)) {
                                        // The first tick that finds the list empty refreshes the
                                        // header and, unless the activity has paused, shows the
                                        // result dialog.
                                        action();
                                        Thread.interrupted();
                                        if (isInForeground) ram_cleaned();
                                    }

                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                    if (arrayList.size() < 1) {
                        Thread.interrupted();

                    }
                }
            });
            updation.start();

        }

    }

    long getAvailableRam() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, the same unit as totalMem, so the two can be subtracted directly.
        return memoryInfo.availMem;
    }

    public String getPercentageusedRam() {
        long total = getTotalRamSize();
        // Multiplying by 100 before dividing keeps the integer result from dropping to 0, and long
        // arithmetic holds byte counts of several GB. Example: total 4,000,000,000 and available
        // 1,000,000,000 give 3,000,000,000 * 100 / 4,000,000,000 = 75.
        return String.valueOf((total - getAvailableRam()) * 100L / total);
    }

    long getTotalRamSize() {
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Runs on LoadAppsTask's background thread and appends to arrayList. The TreeMap orders
     * processes by ascending pid, and a repeated pid keeps the last name seen.
     */
    public void getallapps() {
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcessInfo(this);
        Map<Integer, String> pidMap = new TreeMap<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            pidMap.put(process.pid,
                    process.processName);

        }

        for (int pid : pidMap.keySet()) {
            // Each pid is queried on its own, so every returned MemoryInfo belongs to that pid.
            int[] pids = new int[1];
            pids[0] = pid;
            Debug.MemoryInfo[] memoryInfoArray = activityManager
                    .getProcessMemoryInfo(pids);
            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                PackageManager packageManager = getApplicationContext()
                        .getPackageManager();
                try {
                    // The process name is looked up as a package name. A name that is not an
                    // installed package throws NameNotFoundException, and that process is logged
                    // and left out.
                    ApplicationInfo applicationInfo = getPackageManager()
                            .getApplicationInfo(pidMap.get(pids[0]), 0);
                    Drawable icon = packageManager
                            .getApplicationIcon(applicationInfo);
                    String appName = packageManager
                            .getApplicationLabel(applicationInfo).toString();

                    // skip this app itself
                    if (!pidMap.get(pids[0]).equals(getApplicationContext().getPackageName())) {

                        // The size column is the process's total PSS, which Debug.MemoryInfo
                        // reports in kilobytes, stored as a string.
                        arrayList.add(new AppItem(
                                icon,
                                appName,
                                String.valueOf(pidMemoryInfo
                                        .getTotalPss()), pidMap.get(pids[0])));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The spinner restarts itself, so it loops until the layout is hidden. Bouncing alternates
        // between the two bounce animations, adding 1 per leg. When a leg ends with the count at
        // 15, both bounce branches fail and the last branch moves the rocket to the top and resets
        // to 0. The end of the move to the top starts nothing.
        if (animation == animMoveBottomToCenter) {
            centerRocket.startAnimation(rocketBouncing);
        } else if (animation == animSpinner) {
            centerRocket.startAnimation(animSpinner);
        } else if (animation == animMoveCenterToTop) {
        } else if (animation == rocketBouncing && bouncingCount != 15) {
            centerRocket.startAnimation(rocketBouncingFrom);
            bouncingCount++;
        } else if (animation == rocketBouncingFrom && bouncingCount != 15) {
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
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onBackPressed() {

        // If the ad has loaded, showing it defers finish to its onAdClosed; otherwise the screen
        // closes at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clear_ram_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("SMART MANAGER");
        setSupportActionBar(toolbar);

        initialize();

        animSpinner = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fan_cool);
        animMoveBottomToCenter = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        animMoveCenterToTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.center_to_top_move);
        rocketBouncing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_bouncing);
        rocketBouncingFrom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_bouncing_from);
        // All five animations report to this activity, which is why onAnimationEnd compares
        // against each field.
        animSpinner.setAnimationListener(this);
        animMoveBottomToCenter.setAnimationListener(this);
        animMoveCenterToTop.setAnimationListener(this);
        rocketBouncing.setAnimationListener(this);
        rocketBouncingFrom.setAnimationListener(this);
        updateRamProgress();


        centerRocket.setVisibility(View.VISIBLE);
        centerRocket.startAnimation(animSpinner);

        // Started last because onPostExecute uses the header, the list and the rocket view set up
        // above.
        new LoadAppsTask().execute();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the end-all button and the cleaned dialog from acting while another screen is in
        // front.
        isInForeground = false;
        Log.i("iamin", "Ram Onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
        // Refreshes the RAM figures whenever the user comes back to this screen.
        action();
    }

    /**
     * Recomputes the progress, then shows a dialog that cannot be cancelled, so Ok is the only way
     * out and it finishes the activity. The dialog's text is copied from the header's free RAM
     * text, which action() refreshes just before on the cleaning path.
     */
    public void ram_cleaned() {
        updateRamProgress();
        SweetAlertDialog ramCleaned;

        ramCleaned = new SweetAlertDialog(CleanRamOne.this, SweetAlertDialog.SUCCESS_TYPE);
        ramCleaned.setCancelable(false);
        ramCleaned
                .setTitleText("Ram Cleaned")
                .setContentText(RamHeaderView.txtFreeRam.getText().toString())
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .show();
    }

    /**
     * doInBackground runs on a worker thread and does only the slow process and package lookups;
     * all view work waits for onPostExecute on the UI thread.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            getallapps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter exists only from here on, which is why the end-all click checks it for
            // null.
            mRamAdapter = new RamAdapter(CleanRamOne.this, arrayList, true);
            // The header view is added before attachTo, so it is in place when the header binds to
            // the list.
            header.addView(mHeaderViewRam);
            header.attachTo(recyclerView);
            recyclerView.setAdapter(mRamAdapter);
            action();

            // The loading animation and the rocket are hidden once the list is shown.
            findViewById(R.id.ramanimLayout).setVisibility(View.GONE);
            centerRocket.setVisibility(View.GONE);
            if (isInForeground) {


            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
