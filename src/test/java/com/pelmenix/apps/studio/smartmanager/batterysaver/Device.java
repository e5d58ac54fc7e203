package com.pelmenix.apps.studio.smartmanager.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper, the host's part: the launcher intent as the package manager resolves it from the
 * manifest, the texts a screen shows, and the device state that Robolectric's shadows hold.
 */
public class Device {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launcherIntent() {
        Context context = app();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets the device's RAM, in MB. */
    public static void setRam(long totalMb, long usedMb) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = totalMb * 1048576L;
        mi.availMem = (totalMb - usedMb) * 1048576L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
    }

    /** Installs a user app with a launcher activity. */
    public static PackageInfo installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.versionCode = 12;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        info.applicationInfo.icon = 1;
        shadowOf(app().getPackageManager()).addDrawableResolution(packageName, 1,
                new BitmapDrawable(app().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // 10 MB of code, 2 MB of data and 512 KB of cache.
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = 10485760;
        stats.dataSize = 2097152;
        stats.cacheSize = 524288;
        shadowOf(app().getPackageManager()).addPackage(info, stats);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
        return info;
    }

    /** Makes a file of the given size under the external storage directory. */
    public static File file(String relativePath, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Runs the screens' AsyncTasks on the calling thread; their results still post to the main looper. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Holds the screens' AsyncTasks until runHeldTasks. */
    public static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * The user leaves the screen and comes back: it pauses and resumes, and the task its resume
     * starts runs its background part, while the main looper does not get its turn yet.
     */
    public static void returnWithOnlyTheScanDone(ActivityController<?> controller) {
        List<Runnable> held = holdTasks();
        controller.pause().resume();
        held.get(0).run();
    }

    public static void runHeldTasks(List<Runnable> held) {
        for (Runnable task : held) {
            task.run();
        }
        held.clear();
        idle();
    }

    /** Idles the main looper until the condition holds, while the screens' own threads work. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    public static void idle() {
        // With paused frames, a pending layout pass holds the queue back until the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? Duration.ofMillis(20) : Duration.ZERO);
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }
}
