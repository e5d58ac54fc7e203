/*
 * Tests the storage screen end to end: each test seeds files and media entries, opens the screen
 * from the home screen's storage tile, and checks the size labels, the device facts, the row
 * navigation and the toolbar title. Before each test, setUp grants read and write access to
 * external storage so the scans can reach the seeded files. Expected sizes are formatted text, so
 * they depend on both the byte counts chosen here and HomeActivity.formatSize.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.file;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.startedClass;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.MediaIndex;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageListActivityTest {
    /**
     * Set by setUp before each test; tests add entries under the kind names "images", "video" and
     * "audio".
     */
    MediaIndex media;

    @Before
    public void setUp() {
        Device.runTasksInline();
        media = MediaIndex.register();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Opens the screen the way a user does: the tile click records a started intent,
     * Device.nextStarted passes that intent to the new activity, and the closing idle lets posted
     * work finish before any view is read.
     */
    private static StorageListActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.storage_progress).performClick();
        StorageListActivity storage = Robolectric.buildActivity(StorageListActivity.class, Device.nextStarted(home)).setup().get();
        Device.idle();
        return storage;
    }

    @Test
    public void showsTheSizeOfEachKindAndTheDevice() throws Exception {
        // Each expected label is a sum of counted files: images 1024 = "1 KB"; audio 2048 plus the
        // unindexed 3072-byte .ogg = 5120 = "5 KB", so Music/cover.jpg (9999) counts as neither
        // audio nor image; documents 4096 + 1024 + 1024 = 6144 = "6 KB", so d.PDF and
        // Documents/e.pdf, 9999 bytes each, are left out.
        media.add("images", file("DCIM/a.jpg", 1024));
        media.add("video", file("Movies/b.mp4", 3072));
        media.add("audio", file("Music/c.mp3", 2048));
        file("Music/unindexed.ogg", 3072);
        file("Music/cover.jpg", 9999);
        file("a.pdf", 4096);
        file("b.txt", 1024);
        file("c.log", 1024);
        file("d.PDF", 9999);
        file("Documents/e.pdf", 9999);
        File apk = file("apps/some.apk", 7168);
        Device.installApp("com.example.some", "Some").applicationInfo.sourceDir = apk.getPath();
        Device.setRam(4096, 1024);
        // 16777216 blocks at the shadow's 4096-byte block size give 68719476736 bytes, shown as
        // "64 GB".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 10485760, 10485760);

        StorageListActivity storage = openFromHome();
        assertEquals("1 KB", text(storage, R.id.imagesSize));
        assertEquals("3 KB", text(storage, R.id.vidoesSize));
        assertEquals("5 KB", text(storage, R.id.audioSize));
        assertEquals("6 KB", text(storage, R.id.dacomentSize));
        // The expected application size is the 7168-byte file plus the APK of the app under test,
        // because both count as installed apps.
        assertEquals(new HomeActivity().formatSize(7168 + new File(app().getApplicationInfo().sourceDir).length()),
                text(storage, R.id.applicationSize));
        assertEquals(View.GONE, storage.findViewById(R.id.porgressBar).getVisibility());

        assertEquals(Build.MODEL, text(storage, R.id.deviceName));
        assertEquals(Build.HARDWARE, text(storage, R.id.hardwareName));
        assertEquals("4 GB", text(storage, R.id.ramName));
        assertEquals("64 GB", text(storage, R.id.storageName));
        assertEquals(Build.VERSION.RELEASE, text(storage, R.id.versionName));
        assertEquals(Build.BRAND, text(storage, R.id.brandName));
        assertEquals(storage.getResources().getDisplayMetrics().widthPixels + "x"
                + storage.getResources().getDisplayMetrics().heightPixels, text(storage, R.id.screenResolutionName));
    }

    @Test
    public void sizesAreCountedInTheBackground() throws Exception {
        media.add("images", file("DCIM/a.jpg", 1024));
        List<Runnable> held = Device.holdTasks();
        StorageListActivity storage = Robolectric.buildActivity(StorageListActivity.class).setup().get();
        // held.get(0) is the scan the screen queued; running it on a real thread and joining shows
        // the counting does not need the main looper.
        Thread scan = new Thread(held.get(0));
        scan.start();
        scan.join();
        // The files were counted before the main thread's turn.
        assertEquals(1024, storage.ImagesSize);
        // Only after the main looper runs does the label show the counted field as "1 KB".
        Device.idle();
        assertEquals("1 KB", text(storage, R.id.imagesSize));
    }

    @Test
    public void unreadableStorageCountsNoDocuments() {
        // Points external storage at a folder that was never created, so the document scan finds
        // nothing; comparing against formatSize(0) keeps the test independent of how zero is
        // written.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(app().getCacheDir().getPath(), "unmounted"));
        StorageListActivity storage = openFromHome();
        assertEquals(new HomeActivity().formatSize(0), text(storage, R.id.dacomentSize));
    }

    @Test
    public void eachRowOpensItsList() {
        StorageListActivity storage = openFromHome();
        // The two arrays pair up by index, so they must keep the same order.
        int[] rows = {R.id.videoSizeLayout, R.id.imagesLayout, R.id.audioLayout, R.id.dacomentLayout, R.id.applicationLayout};
        Class<?>[] lists = {AllVideosListActivity.class, AllImageListActivity.class, AllMp3ListActivity.class,
                AllDocumentListActivity.class, AllApplicationListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            storage.findViewById(rows[i]).performClick();
            assertEquals(lists[i].getName(), startedClass(storage));
        }
    }

    @Test
    public void titleShowsOnlyWhenTheBarIsFullyCollapsed() throws Exception {
        StorageListActivity storage = openFromHome();
        AppBarLayout bar = storage.findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsing = storage.findViewById(R.id.collapsing_toolbar);
        // dispatchOffsetUpdates is private, so reflection is used to fire the offset listeners
        // with a chosen offset without a real scroll.
        Method dispatch = AppBarLayout.class.getDeclaredMethod("dispatchOffsetUpdates", int.class);
        dispatch.setAccessible(true);
        // Offsets run from 0 when fully expanded to -range when fully collapsed.
        int range = bar.getTotalScrollRange();

        // One pixel short of fully collapsed still shows the blank title, so the title appears
        // only at exactly -range.
        dispatch.invoke(bar, -range + 1);
        assertEquals(" ", collapsing.getTitle().toString());
        dispatch.invoke(bar, -range);
        assertEquals("Free Up Space", collapsing.getTitle().toString());
        dispatch.invoke(bar, 0);
        assertEquals(" ", collapsing.getTitle().toString());
    }
}
