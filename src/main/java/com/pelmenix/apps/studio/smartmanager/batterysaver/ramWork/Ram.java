/*
 * Runs the RAM-cleaning screen. onCreate starts a spinner and a RamCleanTask, whose background
 * step fills arrayList with each running process that maps to an installed package other than this
 * app, plus its memory use. On the UI thread the task then builds RamAdapter over that same list,
 * attaches the RamHeaderView, fills its static labels via action, hides the loading views and,
 * unless paused, calls clean_ram. That kills each listed package's background processes, empties
 * the list in timed passes and shows a success dialog that finishes the activity. Back press shows
 * a loaded interstitial ad, whose closing also finishes it.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import recyclerview.item.animation.animators.ListItemAnimator;

import android.app.Activity;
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

public class Ram extends AppCompatActivity implements Animation.AnimationListener {
    public static TextView txtFreeRam;
    public static TextView txtTotalApps;
    public static TextView txtTotalRam;
    public static TextView txtUsedRam;
    Animation animMoveBottomToCenter;
    Animation animMoveCenterToTop;
    Animation animSpinner;
    AppItem appModel;
    TextView btn_EndAllApps;
    ImageView centerRocket;
    Long free_ram;
    RecyclerViewHeader header;
    ListView list;
    private RamHeaderView mHeaderViewRam;
    private InterstitialAd mInterstitialAd;
    private RamAdapter mRamAdapter;
    TextView ramProgress;
    RecyclerView recyclerView;
    Animation rocketBouncing;
    Animation rocketBouncingFrom;
    /**
     * Filled by getallapps on the task's worker thread, then handed to RamAdapter, whose static
     * list becomes this same object, so adapter removals shrink it.
     */
    ArrayList<AppItem> arrayList = new ArrayList<>();
    /**
     * Cleared in onPause; while false, the automatic clean and the success dialog are skipped.
     */
    boolean isInForeground = true;
    /**
     * Counts bounce hand-offs in onAnimationEnd; at 15 the rocket moves to the top and the count
     * returns to 0.
     */
    int bouncingCount = 0;

    /**
     * Scans running apps off the UI thread, then builds the list and starts cleaning on the UI
     * thread, where views may be touched.
     */
    private class RamCleanTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... voids) {
            Ram.this.getallapps();
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Passing false hides each row's end button, so here rows are removed by clean_ram
            // rather than by per-row taps.
            Ram.this.mRamAdapter = new RamAdapter(Ram.this, Ram.this.arrayList, false);
            Ram.this.header.addView(Ram.this.mHeaderViewRam);
            Ram.this.header.attachTo(Ram.this.recyclerView);
            Ram.this.recyclerView.setAdapter(Ram.this.mRamAdapter);
            // action writes the static header labels, which exist because mHeaderViewRam was built
            // in initialize.
            Ram.this.action();
            // The loading animation is hidden once the list is ready.
            Ram.this.findViewById(R.id.ramanimLayout).setVisibility(View.GONE);
            Ram.this.centerRocket.setVisibility(View.GONE);
            if (Ram.this.isInForeground) {
                Ram.this.clean_ram();
            }
        }
    }

    /**
     * Gives callers pid and processName in the same form on every API level; below API 22 the
     * activity manager list is returned as is.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22+ the process list is built from the AndroidProcesses library
            List<AndroidAppProcess> processList = AndroidProcesses.getRunningAppProcesses();
            processes = new ArrayList<>();
            for (AndroidAppProcess process : processList) {
                // Only name, pid and uid are filled; the package list is left null.
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process.name, process.pid, null);
                info.uid = process.uid;
                processes.add(info);
            }
        } else {
            processes = ((ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE)).getRunningAppProcesses();
        }
        return processes;
    }

    /**
     * Must run after setContentView because it looks up views; it stores the application context
     * first so CleanUtils can reach the activity manager.
     */
    private void initialize() {
        AppContextHolder.sApplicationContext = getApplicationContext();
        this.header = (RecyclerViewHeader) findViewById(R.id.header);
        this.recyclerView = (RecyclerView) findViewById(R.id.junk_list);
        this.recyclerView.setItemAnimator(new ListItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Building the header assigns RamHeaderView's static labels used by action, clean_ram and
        // RamAdapter; it joins the layout later, in onPostExecute.
        this.mHeaderViewRam = new RamHeaderView(this, this.recyclerView);
        this.ramProgress = (TextView) findViewById(R.id.ram_progress);
        this.centerRocket = (ImageView) findViewById(R.id.fanLeaf);
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        requestNewInterstitial();
        // Closing the ad ends the activity; onBackPressed shows the ad only once it has loaded.
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                Ram.this.finish();
            }
        });
        this.btn_EndAllApps = (TextView) findViewById(R.id.btn_end_allApps);
        Log.i("iamin", "action = " + getAvailableRam());
        this.free_ram = getAvailableRam();
    }

    private void requestNewInterstitial() {
        this.mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
    }

    private void updateRamProgress() {
        MemoryHelper helper = new MemoryHelper(this);
        // The cast makes the division floating-point before rounding, e.g. 2.6 GB used of 3.9 GB
        // gives 66.67 and shows "67"; this writes the view found in the activity layout, not
        // RamHeaderView.ramProgress.
        this.ramProgress.setText("" + (int) Math.round((double) helper.usedRamValue() / helper.totalRamMemorySize() * 100.0d));
    }

    /**
     * Refreshes the five header labels from fresh memory readings in bytes; RamHeaderView must
     * have been constructed first.
     */
    public void action() {
        RamHeaderView.txtTotalApps.setText(String.valueOf(this.arrayList.size()) + " app(s)");
        RamHeaderView.ramProgress.setText("" + Integer.parseInt(getPercentageusedRam()));
        RamHeaderView.txtFreeRam.setText(SizeFormatter.bytesToHuman(getAvailableRam()) + " free");
        // Used memory is total minus available, each read separately, formatted by bytesToHuman.
        RamHeaderView.txtUsedRam.setText("System and Apps: " + SizeFormatter.bytesToHuman(getTotalRamSize() - getAvailableRam()));
        RamHeaderView.txtTotalRam.setText("Total: " + SizeFormatter.bytesToHuman(getTotalRamSize()));
    }

    /**
     * Kills the background processes of every listed package, then shows the dialog directly when
     * the list is empty, or clears it in timed passes otherwise.
     */
    public void clean_ram() {
        for (AppItem item : this.arrayList) {
            CleanUtils.killAppProcesses(item.getPkgname());
        }
        if (this.arrayList.size() == 0) {
            if (this.isInForeground) {
                ram_cleaned();
            }
        } else {
            // Created on the UI thread, since clean_ram is called from onPostExecute, so posted
            // runnables run there and may touch views.
            final Handler handler = new Handler();
            // Set by the one pass that finds the list empty.
            final AtomicBoolean cleaned = new AtomicBoolean();
            // Every 500 ms remove entries from the list on the UI thread until it is empty
            new Thread(new Runnable() {
                public void run() {
                    // Posted runnables remove from arrayList on the UI thread. The loop stops once
                    // a pass there has found the list empty.
                    while (!cleaned.get()) {
                        // Any exception, including an interrupt during sleep, is swallowed and the
                        // loop goes on.
                        try {
                            Thread.sleep(500);
                            // A runnable posted just before the flag is set later finds the list
                            // empty and stops at the compareAndSet check.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (Ram.this.arrayList.size() != 0) {
                                        // The index rises while the list shrinks, so each pass
                                        // removes every other item starting with the first: 5
                                        // items drop to 2, then 1, then 0, and a fourth pass finds
                                        // the list empty.
                                        for (int i = 0; i < Ram.this.arrayList.size(); i++) {
                                            Ram.this.mRamAdapter.remove(i);
                                        }
                                        RamHeaderView.txtTotalApps.setText(String.valueOf(Ram.this.arrayList.size()) + " app(s)");
                                        return;
                                    }
                                    // Runs only on the first pass that finds the list already
                                    // empty. It refreshes the header and shows the dialog unless
                                    // paused.
                                    if (!cleaned.compareAndSet(false, true)) {
                                        return;
                                    }
                                    Ram.this.action();
                                    Thread.interrupted();
                                    if (Ram.this.isInForeground) {
                                        Ram.this.ram_cleaned();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                    if (Ram.this.arrayList.size() < 1) {
                        Thread.interrupted();
                    }
                }
            }).start();
        }
    }

    long getAvailableRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.availMem;
    }

    public String getPercentageusedRam() {
        // Integer arithmetic truncates: 3,900,000,000 total and 1,300,000,000 available give
        // 260,000,000,000 / 3,900,000,000 = 66, where updateRamProgress rounds the same figures to
        // 67; long math keeps the product from overflowing.
        return String.valueOf((getTotalRamSize() - getAvailableRam()) * 100 / getTotalRamSize());
    }

    long getTotalRamSize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * Appends, without clearing first, one AppItem per running process whose name resolves to an
     * installed package, leaving out this app's own package.
     */
    public void getallapps() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcessInfo(this);
        // Keyed by pid, so processes are visited in ascending pid order and a repeated pid keeps
        // the last name seen.
        Map<Integer, String> pidMap = new TreeMap<>();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
            pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
        }
        for (Integer my_pid : pidMap.keySet()) {
            int[] myMempid = new int[]{my_pid};
            for (Debug.MemoryInfo pidMemoryInfo : am.getProcessMemoryInfo(myMempid)) {
                ApplicationInfo applicationInformation;
                Drawable icon;
                String appName;
                PackageManager packageManager = getApplicationContext().getPackageManager();
                try {
                    // The process name is used as the package name; a name matching no installed
                    // package throws NameNotFoundException and that process is skipped by the
                    // catch.
                    applicationInformation = getPackageManager().getApplicationInfo(pidMap.get(myMempid[0]), 0);
                    icon = packageManager.getApplicationIcon(applicationInformation);
                    appName = packageManager.getApplicationLabel(applicationInformation).toString();
                    // Keeps this app out of the list, so clean_ram does not target it.
                    if (!pidMap.get(myMempid[0]).equals(getApplicationContext().getPackageName())) {
                        // Total PSS is stored as a decimal string; RamAdapter parses it back with
                        // Long.parseLong.
                        this.arrayList.add(new AppItem(icon, appName, String.valueOf(pidMemoryInfo.getTotalPss()), pidMap.get(myMempid[0])));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chains the rocket animations: bottom-to-center leads into bouncing, the spinner restarts
     * itself and so loops, and the two bounce animations alternate, each hand-off adding one to
     * bouncingCount; once it reaches 15 the next bounce end moves the rocket to the top and resets
     * the count. The end of center-to-top starts nothing.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == this.animMoveBottomToCenter) {
            this.centerRocket.startAnimation(this.rocketBouncing);
        } else if (animation == this.animSpinner) {
            this.centerRocket.startAnimation(this.animSpinner);
        } else if (animation != this.animMoveCenterToTop) {
            if (animation == this.rocketBouncing && this.bouncingCount != 15) {
                this.centerRocket.startAnimation(this.rocketBouncingFrom);
                this.bouncingCount++;
            } else if (animation == this.rocketBouncingFrom && this.bouncingCount != 15) {
                this.centerRocket.startAnimation(this.rocketBouncing);
                this.bouncingCount++;
            } else if (this.bouncingCount == 15) {
                this.centerRocket.startAnimation(this.animMoveCenterToTop);
                this.bouncingCount = 0;
            }
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Shows the interstitial if it has loaded, whose onAdClosed then finishes; otherwise finishes
     * at once.
     */
    public void onBackPressed() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        } else {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clear_ram_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("SMART MANAGER");
        setSupportActionBar(toolbar);
        // initialize runs before the animations and updateRamProgress because it looks up
        // centerRocket and ramProgress.
        initialize();
        this.animSpinner = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fan_cool);
        this.animMoveBottomToCenter = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        this.animMoveCenterToTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.center_to_top_move);
        this.rocketBouncing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_bouncing);
        this.rocketBouncingFrom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_bouncing_from);
        this.animSpinner.setAnimationListener(this);
        this.animMoveBottomToCenter.setAnimationListener(this);
        this.animMoveCenterToTop.setAnimationListener(this);
        this.rocketBouncing.setAnimationListener(this);
        this.rocketBouncingFrom.setAnimationListener(this);
        updateRamProgress();
        this.centerRocket.setVisibility(View.VISIBLE);
        this.centerRocket.startAnimation(this.animSpinner);
        // Started last, after the listeners are set and the header exists.
        new RamCleanTask().execute();
    }

    protected void onPause() {
        super.onPause();
        // Once paused, a task or clean pass ending later skips clean_ram and the dialog.
        this.isInForeground = false;
    }

    protected void onResume() {
        super.onResume();
        // On the first resume, right after onCreate, the scan may still be running, so the app
        // count shows whatever has been added so far; onPostExecute calls action again.
        action();
    }

    public void ram_cleaned() {
        updateRamProgress();
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        // Not cancelable, so only Ok closes the dialog, and Ok also finishes the activity; the
        // text is the header's current free-RAM label.
        pDialog.setCancelable(false);
        pDialog.setTitleText("Ram Cleaned").setContentText(RamHeaderView.txtFreeRam.getText().toString()).setConfirmText("Ok").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                Ram.this.finish();
            }
        }).show();
    }
}
