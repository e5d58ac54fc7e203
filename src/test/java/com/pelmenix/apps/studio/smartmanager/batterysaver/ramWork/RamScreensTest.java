/*
 * Tests the automatic RAM boost screen (Ram), the per-app cleaner (CleanRamOne) and
 * CleanUtils.deleteFile. setUp pauses frame callbacks, holds queued background work, fakes 4096 MB
 * of RAM with 1024 MB used, and installs two apps. Each screen test fills arrayList before
 * releasing the held work, so the screen loads a known list. Results are read from the
 * RamHeaderView static fields, from laid-out list rows, from the last package the shadow
 * ActivityManager killed and from the latest SweetAlertDialog that is showing.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RamScreensTest {
    /**
     * The screen's queued background tasks, captured by setUp and released by each test with
     * Device.runHeldTasks when it chooses.
     */
    List<Runnable> held;

    @Before
    public void setUp() {
        // The rocket spinner restarts itself at each end: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        held = Device.holdTasks();
        // With 1024 of 4096 MB used, the header shows 25 % progress and 3.0 GB (3072 MB) free.
        Device.setRam(4096, 1024);
        Device.installApp("com.example.notes", "Notes");
        Device.installApp("com.example.maps", "Maps");
    }

    /** Two running apps: Notes with 50 MB of PSS and Maps with 100 MB, in kB as the scan gives. */
    private static void running(ArrayList<AppItem> list) {
        list.add(new AppItem(null, "Notes", "51200", "com.example.notes"));
        list.add(new AppItem(null, "Maps", "102400", "com.example.maps"));
    }

    /**
     * Null until a package is killed, and after that only the latest one, so a run over both apps
     * reports the second.
     */
    private static String killed() {
        return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    /**
     * Returns null unless the latest dialog is a SweetAlertDialog that is still showing; this lets
     * idleUntil poll for the report and lets assertNull check that none appeared.
     */
    private static SweetAlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof SweetAlertDialog && latest.isShowing() ? (SweetAlertDialog) latest : null;
    }

    /**
     * Reaches the header through RamHeaderView's static fields: the progress text directly, and
     * the other labels by id from the root of the app-count view.
     */
    private static String header(int id) {
        return id == R.id.ram_progress ? RamHeaderView.ramProgress.getText().toString()
                : ((TextView) RamHeaderView.txtTotalApps.getRootView().findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView creates view holders only during layout, so the list is measured and laid out
     * at a fixed 480 by 2000 first; without that, findViewHolderForAdapterPosition returns null.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ramBoostEndsEveryListedAppThenReportsTheFreeRam() throws Exception {
        ActivityController<Ram> controller = Robolectric.buildActivity(Ram.class).create();
        Ram ram = controller.get();
        running(ram.arrayList);
        controller.start().resume().visible();
        Device.runHeldTasks(held);

        assertEquals("2 app(s)", header(R.id.totalapps));
        assertEquals("25", header(R.id.ram_progress));
        assertEquals("3.0 GB free", header(R.id.txtfreeram));
        assertEquals("System and Apps: 1.0 GB", header(R.id.txtsysapps));
        assertEquals("Total: 4.0 GB", header(R.id.txttotalram));
        // Maps is the second item, so the boost reached the end of the list.
        assertEquals("com.example.maps", killed());

        // The report does not appear at once, so the looper is stepped until it shows.
        Device.idleUntil(() -> dialog() != null);
        assertTrue(ram.arrayList.isEmpty());
        SweetAlertDialog cleaned = dialog();
        assertEquals("Ram Cleaned", cleaned.getTitleText());
        assertEquals("3.0 GB free", cleaned.getContentText());
        cleaned.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(ram.isFinishing());
    }

    @Test
    public void ramBoostDoesNothingOnceThePausedScreenGetsItsList() {
        ActivityController<Ram> controller = Robolectric.buildActivity(Ram.class).create();
        running(controller.get().arrayList);
        // Pausing before the held work runs means the list reaches a paused screen.
        controller.start().resume().pause();
        Device.runHeldTasks(held);

        assertNull(killed());
        assertNull(dialog());
        assertEquals(2, controller.get().arrayList.size());
    }

    @Test
    public void ramCleanEndsOneAppThenAll() throws Exception {
        ActivityController<CleanRamOne> controller = Robolectric.buildActivity(CleanRamOne.class).create();
        CleanRamOne clean = controller.get();
        running(clean.arrayList);
        controller.start().resume().visible();
        // End All while the list is still loading ends nothing.
        clean.findViewById(R.id.btn_end_allApps).performClick();
        Device.runHeldTasks(held);
        // The load still completes and keeps the End All button visible.
        assertEquals("2 app(s)", header(R.id.totalapps));
        assertEquals(View.VISIBLE, clean.findViewById(R.id.btn_end_allApps).getVisibility());
        assertNull(killed());

        RecyclerView list = clean.findViewById(R.id.junk_list);
        // 51200 kB / 1024 = 50.0 MB, and 102400 kB / 1024 = 100.0 MB.
        assertEquals("Notes", row(list, 0, R.id.appname));
        assertEquals("RAM:50.0 MB", row(list, 0, R.id.ramusage));
        assertEquals("RAM:100.0 MB", row(list, 1, R.id.ramusage));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnend).performClick();
        assertEquals("com.example.notes", killed());
        // Only the tapped row leaves the list.
        assertEquals(1, clean.arrayList.size());
        // The End button writes the header in whole MB, where the screen's own refresh formats bytes.
        assertEquals("1 app(s)", header(R.id.totalapps));
        assertEquals("25", header(R.id.ram_progress));
        assertEquals("3072 MB free", header(R.id.txtfreeram));
        assertEquals("System & Apps: 1024 MB", header(R.id.txtsysapps));
        // The trailing space is part of the expected text.
        assertEquals("Total: 4096 MB ", header(R.id.txttotalram));

        // The user leaves the screen and comes back before ending the rest.
        controller.pause().resume();
        clean.findViewById(R.id.btn_end_allApps).performClick();
        assertEquals("com.example.maps", killed());
        Device.idleUntil(() -> dialog() != null);
        assertTrue(clean.arrayList.isEmpty());
        assertEquals("Ram Cleaned", dialog().getTitleText());
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(clean.isFinishing());
    }

    @Test
    public void aFolderThatCannotBeListedIsNotDeleted() throws Exception {
        // Device.file writes a one-byte junk/a.tmp, so the folder is not empty.
        File folder = Device.file("junk/a.tmp", 1).getParentFile();
        // Same path, but list() returns null, as File.list does when a directory cannot be read.
        File unlisted = new File(folder.getPath()) {
            @Override
            public String[] list() {
                return null;
            }
        };
        assertFalse(CleanUtils.deleteFile(unlisted));
        assertTrue(folder.exists());
        // The real folder is removed along with its child; File.delete cannot remove a non-empty
        // directory, so deleteFile empties it first.
        assertTrue(CleanUtils.deleteFile(folder));
        assertFalse(folder.exists());
    }

    @Test
    public void ramCleanWithNothingRunningReportsAtOnceButNotWhilePaused() {
        // setup() runs create through visible before any list is added, so the scan finds nothing.
        ActivityController<CleanRamOne> controller = Robolectric.buildActivity(CleanRamOne.class).setup();
        CleanRamOne clean = controller.get();
        Device.runHeldTasks(held);
        assertEquals("0 app(s)", header(R.id.totalapps));
        // An empty result does not close the screen by itself.
        assertFalse(clean.isFinishing());
        controller.pause();
        clean.findViewById(R.id.btn_end_allApps).performClick();
        assertNull(dialog());
        controller.resume();
        clean.findViewById(R.id.btn_end_allApps).performClick();
        // After resume, the same click shows the report right away.
        assertEquals("3.0 GB free", dialog().getContentText());
    }
}
