/*
 * Checks the home dashboard: the figures drawn from faked RAM and storage, where each button, arc
 * and menu item leads, the storage permission path, the rate dialog on back and the speedometer
 * notification. Most tests build a fresh HomeActivity with home(), trigger a click or callback,
 * and read what was started through Device.nextStarted or Device.startedClass. RAM, storage stats,
 * installed apps, the rate count and the network state are read when the screen is set up, so each
 * test arranges them before calling home(). Setup also writes the static fields
 * HomeActivity.totalRam and totalMemory.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.nextStarted;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.startedClass;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.prefs.PrefsManager;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.CPUCoolerActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.CleanRamOne;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.Ram;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void dashboardShowsRamAndStorageFromTheDevice() {
        Device.setRam(4096, 800);
        // 64 GB in 4 KB blocks, 40 GB of them available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 10485760, 10485760);
        HomeActivity home = home();

        // Storage shows used over total: 64 GB minus 40 GB available leaves 24 GB, and 24 of 64 is
        // 37.5%, which the arc rounds to 38.
        assertEquals("800 MB / 4 GB", text(home, R.id.ram));
        assertEquals("24 GB / 64 GB", text(home, R.id.storage));
        assertEquals(38, ((ArcProgress) home.findViewById(R.id.storage_progress)).getProgress());
        // 800 out of 4096 MB is about 19.5%, which the RAM arc shows as 20.
        assertEquals(20, ((ArcProgress) home.findViewById(R.id.ram_progress)).getProgress());
        // The totals are also kept in static fields, in the same text form as the labels.
        assertEquals("4 GB", HomeActivity.totalRam);
        assertEquals("64 GB", HomeActivity.totalMemory);
        assertEquals(BatteryService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ramFormateTurnsToGigabytesOnlyAboveOne() {
        // The switch to GB happens only above 1024: 1024 stays "1024 MB", while 1025 becomes "1
        // GB", a whole number from 1025/1024.
        assertEquals("1024 MB", home().ramFormate(1024));
        assertEquals("1 GB", home().ramFormate(1025));
    }

    @Test
    public void buttonsAndArcsOpenTheirScreens() {
        HomeActivity home = home();
        // Each click's target is read back straight away, so each assertion sees the newest start;
        // note that ramBtn and the RAM arc open different screens.
        home.findViewById(R.id.ramBtn).performClick();
        assertEquals(Ram.class.getName(), startedClass(home));
        home.findViewById(R.id.ram_progress).performClick();
        assertEquals(CleanRamOne.class.getName(), startedClass(home));
        home.findViewById(R.id.temp_progress).performClick();
        assertEquals(CPUCoolerActivity.class.getName(), startedClass(home));
        home.findViewById(R.id.batteryLevel).performClick();
        assertEquals(BatteryInfoActivity.class.getName(), startedClass(home));
    }

    @Test
    public void storageArcAsksForPermissionFirst() {
        HomeActivity home = home();
        // Without the storage permissions, the arc requests them with request code 2 instead of
        // opening the list. The queued starts are then cleared so the null check below sees only
        // what the callback does.
        home.findViewById(R.id.storage_progress).performClick();
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(home).clearNextStartedActivities();

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // When both permissions are denied, the screen shows a warning toast and starts nothing;
        // when they are granted, the same callback opens the storage list.
        home.onRequestPermissionsResult(2, permissions, denied);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Smart Manager cannot work properly"));
        assertNull(nextStarted(home));

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(2, permissions, granted);
        assertEquals(StorageListActivity.class.getName(), startedClass(home));

        // Once the permissions are actually held, a click opens the storage list without asking.
        shadowOf(app()).grantPermissions(permissions);
        home.findViewById(R.id.storage_progress).performClick();
        assertEquals(StorageListActivity.class.getName(), startedClass(home));
    }

    @Test
    public void clearCacheGuideOpensStorageSettings() {
        HomeActivity home = home();
        home.findViewById(R.id.clearCache).performClick();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything posted by the dialog's button run before the started intent is
        // checked.
        Device.idle();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, nextStarted(home).getAction());
    }

    @Test
    public void promoIconsLaunchAnInstalledAppOrOpenItsStorePage() {
        // Audio Player is installed, so its icon launches it; the six other apps are not
        // installed, so their icons open their store pages.
        Device.installApp("com.pelmenix.apps.studio.audio.player", "Audio Player");
        HomeActivity home = home();
        home.findViewById(R.id.audioPlayer).performClick();
        assertEquals("com.pelmenix.apps.studio.audio.player", nextStarted(home).getComponent().getPackageName());

        int[] ids = {R.id.gpsSpeedometer, R.id.GpsRouteFinder, R.id.pencileSketch, R.id.videoRecorder,
                R.id.digitalGpsSpeedometer, R.id.aroundMePlaces};
        String[] packages = {"com.pelmenix.apps.studio.gps.speedometer.offline", "com.pelmenix.appsstudio.gps.route.finder.map",
                "com.pelmenix.apps.studio.pencil.sketch", "com.pelmenix.apps.studio.screen.capture.recorder",
                "com.pelmenix.apps.studio.gps.speedometer.digitalmeter.offline", "com.pelmenix.apps.studio.around.me.places"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals("market://details?id=" + packages[i], nextStarted(home).getDataString());
        }
    }

    @Test
    public void rateShareAndMoreFromButtonsAndMenu() {
        HomeActivity home = home();
        String store = "market://details?id=" + home.getPackageName();
        home.findViewById(R.id.RateUs).performClick();
        assertEquals(store, nextStarted(home).getDataString());
        home.findViewById(R.id.Share).performClick();
        Intent share = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent, whose text is the app's web store link.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.MoreApps).performClick();
        assertEquals("market://search?q=pub:Example+Publisher", nextStarted(home).getDataString());

        // Each menu item repeats the action of the matching button; the privacy item opens the
        // policy document's address.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_rate_us));
        assertEquals(store, nextStarted(home).getDataString());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(home).getAction());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.nav_more));
        assertEquals("market://search?q=pub:Example+Publisher", nextStarted(home).getDataString());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.privacy_policy));
        assertTrue(nextStarted(home).getDataString().endsWith("privacy_policy.html?alt=media&token=YOUR_TOKEN"));
    }

    @Test
    public void backOffersTheRateDialogThenFinishes() {
        HomeActivity home = home();
        // With a network and fewer than five rating taps, the first back shows the rate dialog
        // instead of finishing.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.RateNow).performClick();
        // Rate Now counts the tap in PrefsManager, opens the store page and dismisses the dialog;
        // the next back then finishes the screen.
        assertEquals(1, new PrefsManager(home).getRateClickCount());
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getDataString());
        assertFalse(dialog.isShowing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        HomeActivity other = home();
        other.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The remind button opens the publisher's social page. A later cancel in a new dialog
        // finishes the screen.
        again.findViewById(R.id.remindLetter).performClick();
        assertEquals("https://www.facebook.com/ExamplePublisherPage/", nextStarted(other).getDataString());
        other.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void speedometerNoticeOnlyWhenThatAppIsInstalled() {
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        HomeActivity home = home();
        // Notification id 2 is posted only once the speedometer package is installed; tapping it
        // delivers that package in the pkgname extra.
        home.startAppNotification();
        assertNull(shadowOf(notices).getNotification(2));

        Device.installApp("com.pelmenix.apps.studio.gps.speedometer.offline", "Speedometer");
        home.startAppNotification();
        Intent tap = shadowOf(shadowOf(notices).getNotification(2).contentIntent).getSavedIntent();
        assertEquals("com.pelmenix.apps.studio.gps.speedometer.offline", tap.getStringExtra("pkgname"));
    }

    @Test
    public void backFinishesAtOnceAfterFiveRatingsOrWhenOffline() {
        // A stored count of five rate taps makes back finish at once.
        new PrefsManager(app()).setRateClickCount(5);
        HomeActivity rated = home();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());

        // With four taps the dialog would normally show, but no active network makes back finish
        // at once too.
        new PrefsManager(app()).setRateClickCount(4);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity offline = home();
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }
}
