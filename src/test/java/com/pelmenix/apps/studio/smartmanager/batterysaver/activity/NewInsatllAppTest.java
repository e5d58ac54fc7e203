/*
 * Tests the screen shown for a newly installed app, which is opened with the package name in the
 * pkgname extra. setUp installs Notes and fixes the RAM and storage figures before any screen is
 * built. open builds the screen and then idles the main looper so posted work, such as the size
 * lookup, has finished. The tests cover the app details and the device percentages, the live
 * battery level fed by BatteryService, shortcuts that start HomeActivity under their target, the
 * check-details button, a replacement intent, and the promotion slider with and without a network.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.nextStarted;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.startedClass;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderLayout;
import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.Ram;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NewInsatllAppTest {

    @Before
    public void setUp() {
        Device.installApp("com.example.notes", "Notes");
        // 1024 out of 4096 MB gives the 25% on the RAM ring.
        Device.setRam(4096, 1024);
        // These are the same storage stats as in the home tests: 40 of 64 GB available, so 24 GB
        // used, which is 37.5% rounded to 38%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 10485760, 10485760);
    }

    private static NewInsatllApp open(String pkgname) {
        Intent intent = new Intent(app(), NewInsatllApp.class).putExtra("pkgname", pkgname);
        NewInsatllApp screen = Robolectric.buildActivity(NewInsatllApp.class, intent).setup().get();
        Device.idle();
        return screen;
    }

    @Test
    public void showsTheNewAppAndTheDeviceFigures() {
        NewInsatllApp screen = open("com.example.notes");
        assertEquals("Notes", text(screen, R.id.alert));
        assertEquals("1.2 (12)", text(screen, R.id.txtx_discrp));
        assertEquals("com.example.notes", text(screen, R.id.mAppPackage));
        assertEquals("Storage used  : 12.5 MB", text(screen, R.id.mAppStorageUsed));
        assertNotNull(((ImageView) screen.findViewById(R.id.notifiation_image)).getDrawable());
        assertEquals("38%", text(screen, R.id.storage_progress));
        assertEquals("25%", text(screen, R.id.ram_progress));

        assertEquals(BatteryService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The service is created and started by hand so it can react to the broadcast that
        // follows. A level of 45 on a scale of 100 shows as 45% once the main looper is idled.
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true)
                .putExtra("level", 45).putExtra("scale", 100).putExtra("plugged", 0));
        Device.idle();
        assertEquals("45%", text(screen, R.id.batteryPercent));
    }

    @Test
    public void shortcutsOpenHomeThenTheirScreen() {
        int[] shortcuts = {R.id.batteryLayout, R.id.storageLayout, R.id.ramLayout};
        Class<?>[] screens = {BatteryInfoActivity.class, StorageListActivity.class, Ram.class};
        for (int i = 0; i < shortcuts.length; i++) {
            NewInsatllApp screen = open("com.example.notes");
            screen.findViewById(shortcuts[i]).performClick();
            // Started activities come back newest first.
            assertEquals(screens[i].getName(), startedClass(screen));
            // HomeActivity was started before the target, so it comes back second; in every case
            // the screen finishes.
            assertEquals(HomeActivity.class.getName(), startedClass(screen));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void checkDetailsLaunchesTheAppOrOpensItsStorePage() {
        NewInsatllApp installed = open("com.example.notes");
        // An installed app with a launch intent is started in its own package, and the screen
        // finishes.
        installed.findViewById(R.id.checkdetail).performClick();
        assertEquals("com.example.notes", nextStarted(installed).getComponent().getPackageName());
        assertTrue(installed.isFinishing());

        NewInsatllApp gone = open("com.example.notes");
        // Removing the package after the screen is built makes the same button fall back to the
        // store page.
        shadowOf(app().getPackageManager()).removePackage("com.example.notes");
        gone.findViewById(R.id.checkdetail).performClick();
        assertEquals("market://details?id=com.example.notes", nextStarted(gone).getDataString());
    }

    @Test
    public void anAppWithoutLauncherOpensNothingAndARemovedAppShowsNoSize() {
        // This package has no launcher activity, so check details starts nothing, yet the screen
        // still finishes.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.example.plugin";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.nonLocalizedLabel = "Plugin";
        shadowOf(app().getPackageManager()).installPackage(plugin);
        NewInsatllApp screen = open("com.example.plugin");
        assertEquals("Plugin", text(screen, R.id.alert));
        screen.findViewById(R.id.checkdetail).performClick();
        assertNull(nextStarted(screen));
        assertTrue(screen.isFinishing());

        // The size query for an app removed since its notice fails.
        assertEquals("", text(open("com.example.gone"), R.id.mAppStorageUsed));
    }

    @Test
    public void aNewIntentShowsItsOwnApp() {
        Device.installApp("com.example.maps", "Maps");
        ActivityController<NewInsatllApp> controller = Robolectric.buildActivity(NewInsatllApp.class,
                new Intent(app(), NewInsatllApp.class).putExtra("pkgname", "com.example.notes")).setup();
        // newIntent replaces the package shown; after the idle, both the label and the package
        // text have switched to Maps.
        controller.newIntent(new Intent(app(), NewInsatllApp.class).putExtra("pkgname", "com.example.maps"));
        Device.idle();
        assertEquals("Maps", text(controller.get(), R.id.alert));
        assertEquals("com.example.maps", text(controller.get(), R.id.mAppPackage));
    }

    @Test
    public void sliderBannersOpenTheirStorePageOrLaunchOrSayOffline() {
        Device.installApp("com.pelmenix.apps.studio.pencil.sketch", "Pencil Sketch");
        NewInsatllApp screen = open("com.example.notes");
        SliderLayout slider = screen.findViewById(R.id.sliderlayout);
        Set<String> opened = new HashSet<>();
        // Of the seven slides, the six for apps that are not installed open store pages, and the
        // pencil sketch slide launches the installed app. A set collects the results, so the
        // slider's order does not matter.
        for (int i = 0; i < 7; i++) {
            slider.setCurrentPosition(i, false);
            slider.getCurrentSlider().getView().performClick();
            Intent intent = nextStarted(screen);
            opened.add(intent.getDataString() != null ? intent.getDataString() : intent.getComponent().getPackageName());
        }
        Set<String> expected = new HashSet<>();
        for (String app : new String[]{"com.pelmenix.appsstudio.gps.route.finder.map", "com.pelmenix.apps.studio.gps.speedometer.offline",
                "com.pelmenix.apps.studio.audio.player", "com.pelmenix.apps.studio.screen.capture.recorder",
                "com.pelmenix.appsstudio.led.scroller.leddisplay.free", "com.pelmenix.appsstudio.qrcodereader.barcode.scanner.free"}) {
            expected.add("market://details?id=" + app);
        }
        expected.add("com.pelmenix.apps.studio.pencil.sketch");
        assertEquals(expected, opened);

        // Without a network, each of the six store slides shows a toast instead of starting
        // anything, while the installed app still launches: six toasts and exactly one start.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 7; i++) {
            slider.setCurrentPosition(i, false);
            slider.getCurrentSlider().getView().performClick();
        }
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(6, ShadowToast.shownToastCount());
        assertEquals("com.pelmenix.apps.studio.pencil.sketch", nextStarted(screen).getComponent().getPackageName());
        assertNull(nextStarted(screen));
    }
}
