/*
 * Exercises the installed-apps list and the zoomable image viewer under Robolectric. Before every
 * test, Device makes background tasks run inline. apps() builds the list screen and then idles the
 * main looper, so rows handed back from the scan are in place before any assertion. Packages come
 * from Device.installApp, and the PackageInfo it returns lets a test mark an app as a system app
 * or give it a styled label. The viewer tests write files through Device.file and pass their paths
 * in the EXTRA_IMAGE_PATH extra.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.file;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppsAndZoomTest {

    /**
     * Makes the list's package scan finish synchronously instead of on a worker thread; delivering
     * the result to the main thread still takes Device.idle, which the reload test relies on.
     */
    @Before
    public void runTasksInline() {
        Device.runTasksInline();
    }

    private static AllApplicationListActivity apps() {
        // setup moves the activity to resumed, which starts the scan; the idle that follows drains
        // the main looper so the adapter holds the scanned rows.
        AllApplicationListActivity screen = Robolectric.buildActivity(AllApplicationListActivity.class).setup().get();
        Device.idle();
        return screen;
    }

    @Test
    public void installedAppsListsUserAppsAndOpensTheirDetails() {
        Device.installApp("com.example.notes", "Notes");
        // Marking Settings with FLAG_SYSTEM keeps it out of the list, so four installs give three
        // rows.
        Device.installApp("com.android.settings", "Settings").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Device.installApp("com.example.page", "Page");
        Device.installApp("com.example.pad", "Pad");
        AllApplicationListActivity screen = apps();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Notes", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvAudioTitle)).getText().toString());
        // Every row is laid out on screen, not only the first.
        assertEquals(3, list.getChildCount());

        // Clicking position 0 opens the platform app-details page for that row's package, passed
        // as a package: URI.
        list.performItemClick(null, 0, 0);
        Intent details = nextStarted(screen);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void installedAppsReloadOnReturnButChangeTheShownListOnlyOnTheMainThread() {
        Device.installApp("com.example.notes", "Notes");
        // The controller is kept so Device.returnWithOnlyTheScanDone can take the activity away
        // and bring it back.
        ActivityController<AllApplicationListActivity> controller = Robolectric.buildActivity(AllApplicationListActivity.class).setup();
        Device.idle();
        ListView list = controller.get().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        // An app whose label is styled text is installed while the user is away.
        SpannableString label = new SpannableString("Pad");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        // The label is a styled CharSequence rather than a String; the row must still show its
        // plain text.
        Device.installApp("com.example.pad", "Pad").applicationInfo.nonLocalizedLabel = label;
        // Only the background rescan runs here. Its hand-off to the main thread stays queued until
        // Device.idle, which is why the row count is 1 before the idle and 2 after it.
        Device.returnWithOnlyTheScanDone(controller);
        // The shown list keeps its rows until the main thread's turn.
        assertEquals(1, list.getAdapter().getCount());
        Device.idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pad", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvAudioTitle)).getText().toString());
    }

    @Test
    public void installedAppsWithoutAnySaysSo() {
        // With no packages installed, the scan comes back empty and the screen shows a toast
        // instead of rows.
        apps();
        assertEquals("No Application Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomViewerShowsTheFileAtThePath() throws Exception {
        File image = file("DCIM/a.png", 10);
        Intent intent = new Intent().putExtra("EXTRA_IMAGE_PATH", image.getPath());
        ZoomImageViewActivity zoom = Robolectric.buildActivity(ZoomImageViewActivity.class, intent).setup().get();
        ImageView view = zoom.findViewById(R.id.IMAGEID);
        assertNotNull(view.getDrawable());
        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        // A down at (10, 10) followed by a move to (40, 30) is a drag of 30 px right and 20 px
        // down, so the matrix's translation must shift by exactly 30 and 20.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        float[] dragged = new float[9];
        view.getImageMatrix().getValues(dragged);
        assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, dragged[Matrix.MTRANS_Y], 0.01);

        // A photo far larger than the screen is decoded smaller, still covering the screen.
        File photo = file("DCIM/big.jpg", 10);
        // The hints make Robolectric report an 8000×6000 size for that path, so the viewer's
        // decode sees a photo far larger than the default screen.
        ShadowBitmapFactory.provideWidthAndHeightHints(photo.getAbsolutePath(), 8000, 6000);
        ZoomImageViewActivity big = Robolectric.buildActivity(ZoomImageViewActivity.class,
                new Intent().putExtra("EXTRA_IMAGE_PATH", photo.getPath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.IMAGEID)).getDrawable()).getBitmap();
        DisplayMetrics screen = big.getResources().getDisplayMetrics();
        assertTrue(shown.getWidth() < 8000);
        // The decoded width must be below 8000 while both sides still reach the screen size, so
        // the downsampling may not go past the screen.
        assertTrue(shown.getWidth() >= screen.widthPixels && shown.getHeight() >= screen.heightPixels);

        // Reusing the first intent with a path that does not exist must leave the ImageView with
        // no drawable rather than failing setup.
        intent.putExtra("EXTRA_IMAGE_PATH", image.getPath() + ".missing");
        ZoomImageViewActivity empty = Robolectric.buildActivity(ZoomImageViewActivity.class, intent).setup().get();
        assertNull(((ImageView) empty.findViewById(R.id.IMAGEID)).getDrawable());
    }
}
