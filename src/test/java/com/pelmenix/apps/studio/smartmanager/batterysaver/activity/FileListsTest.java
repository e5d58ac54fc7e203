/*
 * Covers the video, image, audio and document list screens, which share one selection-and-delete
 * flow. Before each test, tasks are made to run inline and MediaIndex.register installs a media
 * index; the video, image and audio tests fill it through media.add by category. The document
 * screen instead scans files written with Device.file. open builds a screen and idles the main
 * looper so rows are loaded. selectAndDelete then walks the shared flow through long presses, the
 * select-all toggle, cancel, back and the confirm dialog, checking the item list, the checkboxes
 * and the files on disk. The video and image items are read from static fields of their
 * activities, so that state outlives a single screen instance.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.file;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.MediaIndex;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileListsTest {
    /**
     * A new index is registered before every test; the video, image and audio tests add their
     * files to it before opening a screen.
     */
    MediaIndex media;

    @Before
    public void setUp() {
        Device.runTasksInline();
        media = MediaIndex.register();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Device.idle();
        return activity;
    }

    private static List<String> paths(List<AppItem> items) {
        List<String> paths = new ArrayList<>();
        for (AppItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    /**
     * Counts the items flagged as selected; the mode checks compare this with 0, 1 or the full
     * size.
     */
    private static int selected(List<AppItem> items) {
        int count = 0;
        for (AppItem item : items) {
            count += item.isSelected() ? 1 : 0;
        }
        return count;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Browsing mode means the label offers Select Multiple, the delete bar is gone and nothing is
     * selected; selectAndDelete checks this after cancel, back and each dialog answer.
     */
    private static void assertBrowsing(Activity screen, List<AppItem> items) {
        assertEquals("Select Multiple", Device.text(screen, R.id.selectAllTV));
        assertEquals(View.GONE, screen.findViewById(R.id.deleteLayout).getVisibility());
        assertEquals(0, selected(items));
    }

    private static void delete(Activity screen, int button) {
        // Both dialog answers go through the same confirmation. The idle after the click lets work
        // posted by the click finish before the list and the disk are inspected.
        click(screen, R.id.deleteIV);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this file.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        Device.idle();
    }

    /** A finger held on the item's row past the long-press time, then lifted. */
    private static void longPress(AbsListView list, int position) {
        // Idling first ensures the rows are laid out, because the row is found among the list's
        // children by its offset from the first visible position.
        Device.idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for twice the platform long-press timeout lets the posted long-press check fire
        // while the finger is still down, before the up event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Device.idle();
    }

    /** Whether each shown row's checkbox is visible and checked. */
    private static String checkboxes(AbsListView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox);
            // One character per laid-out row: '-' when hidden, 'x' when checked, 'o' when shown
            // but unchecked. With three rows, a long press on row 1 gives "oxo".
            shown.append(box.getVisibility() != View.VISIBLE ? '-' : box.isChecked() ? 'x' : 'o');
        }
        return shown.toString();
    }

    /**
     * The selection and delete mode that the video, image, audio and document lists each have:
     * items[0] can't be deleted (when undeletable is set), the others can.
     */
    private static void selectAndDelete(Activity screen, AbsListView list, List<AppItem> items, File undeletable) {
        int size = items.size();
        // While browsing, every checkbox is hidden, so the string is all dashes.
        assertEquals("-".repeat(size), checkboxes(list));
        longPress(list, 1);
        assertEquals("Select All", Device.text(screen, R.id.selectAllTV));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deleteLayout).getVisibility());
        assertEquals(1, selected(items));
        assertTrue(items.get(1).isSelected());
        assertEquals("ox" + "o".repeat(size - 2), checkboxes(list));
        // Clicking the one selected item clears it, and the screen stays in selection mode with
        // zero selected, as the toggle below shows.
        list.performItemClick(null, 1, 1);
        assertEquals(0, selected(items));

        // Select All and UnSelect All alternate on the same view: the first click selects every
        // item and the next selects none.
        click(screen, R.id.selectAllTV);
        assertEquals("UnSelect All", Device.text(screen, R.id.selectAllTV));
        assertEquals(size, selected(items));
        click(screen, R.id.selectAllTV);
        assertEquals("Select All", Device.text(screen, R.id.selectAllTV));
        assertEquals(0, selected(items));
        click(screen, R.id.cancelIV);
        assertBrowsing(screen, items);
        // After re-entering selection mode, back must leave selection mode without finishing the
        // screen.
        longPress(list, 0);
        screen.onBackPressed();
        assertBrowsing(screen, items);
        assertFalse(screen.isFinishing());

        // Clicking the label while browsing only enters selection mode, which shows Select All
        // with nothing selected; the second click selects everything before the delete.
        click(screen, R.id.selectAllTV);
        assertEquals("Select All", Device.text(screen, R.id.selectAllTV));
        assertEquals(0, selected(items));
        click(screen, R.id.selectAllTV);
        // Cancelling the dialog ends selection mode and keeps every item.
        delete(screen, DialogInterface.BUTTON_NEGATIVE);
        assertBrowsing(screen, items);
        assertEquals(size, items.size());

        List<String> before = paths(items);
        // Two clicks are needed: one enters selection mode and one selects all.
        click(screen, R.id.selectAllTV);
        click(screen, R.id.selectAllTV);
        delete(screen, DialogInterface.BUTTON_POSITIVE);
        assertBrowsing(screen, items);
        // A path stays in the list and on disk only if it is the undeletable folder; every other
        // path must be gone from both.
        for (String path : before) {
            boolean kept = undeletable != null && path.equals(undeletable.getAbsolutePath());
            assertEquals(path, kept, paths(items).contains(path));
            assertEquals(path, kept, new File(path).exists());
        }

        // After the delete the screen is back to browsing, so back now finishes it.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        if (undeletable != null) {
            // The file that stays is listed on the next visit too.
            AbsListView next = open(screen.getClass()).findViewById(list.getId());
            assertEquals(1, next.getAdapter().getCount());
        }
    }

    /** A folder with a file in it: listed like a file, but File.delete can't remove it. */
    private static File undeletable(String path) throws Exception {
        // The file written inside keeps the folder non-empty, which is why File.delete on the
        // folder fails.
        return file(path + "/inside", 1).getParentFile();
    }

    @Test
    public void videoListOpensAVideoAndDeletesTheSelected() throws Exception {
        File kept = undeletable("Movies/kept.mp4");
        media.add("video", kept);
        media.add("video", file("Movies/a.mp4", 10));
        media.add("video", file("Movies/b.mp4", 10));
        AllVideosListActivity screen = open(AllVideosListActivity.class);
        AbsListView grid = screen.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 opens that item in a viewer, with type video/mp4 and the item's path as the
        // data.
        grid.performItemClick(null, 1, 1);
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(AllVideosListActivity.videoList.get(1).getPath(), view.getDataString());

        selectAndDelete(screen, grid, AllVideosListActivity.videoList, kept);
    }

    @Test
    public void videoListWithoutVideosSaysSo() {
        open(AllVideosListActivity.class);
        assertEquals("No video found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageListOpensTheZoomViewerAndDeletesTheSelected() throws Exception {
        File kept = undeletable("DCIM/kept.jpg");
        media.add("images", kept);
        media.add("images", file("DCIM/a.jpg", 10));
        media.add("images", file("DCIM/b.jpg", 10));
        AllImageListActivity screen = open(AllImageListActivity.class);
        AbsListView grid = screen.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 2, 2);
        Intent zoom = nextStarted(screen);
        assertEquals(ZoomImageViewActivity.class.getName(), zoom.getComponent().getClassName());
        // The image path travels in the same EXTRA_IMAGE_PATH extra that the zoom viewer reads.
        assertEquals(AllImageListActivity.imageList.get(2).getPath(), zoom.getStringExtra("EXTRA_IMAGE_PATH"));

        selectAndDelete(screen, grid, AllImageListActivity.imageList, kept);
    }

    @Test
    public void audioListShowsTheIndexedFilesAndDeletesTheSelected() throws Exception {
        File kept = undeletable("Music/kept.mp3");
        media.add("audio", kept);
        media.add("audio", file("Music/a.mp3", 10));
        media.add("audio", file("Music/b.ogg", 10));
        AllMp3ListActivity screen = open(AllMp3ListActivity.class);
        AbsListView list = screen.findViewById(R.id.listView);
        // The third indexed file appears in row 2, and a .ogg file is listed alongside the .mp3
        // files.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("b.ogg", ((TextView) row.findViewById(R.id.tvAudioTitle)).getText().toString());

        // The audio screen exposes its items through a field named documentFileList, the same name
        // the document screen uses.
        selectAndDelete(screen, list, screen.documentFileList, kept);
    }

    @Test
    public void documentListShowsTopLevelDocumentsAndDeletesTheSelected() throws Exception {
        // Only top-level files ending in lower-case .pdf, .txt or .log are expected. d.mp3, e.PDF
        // and Documents/f.pdf are all left out.
        file("a.pdf", 10);
        file("b.txt", 10);
        file("c.log", 10);
        file("d.mp3", 10);
        file("e.PDF", 10);
        file("Documents/f.pdf", 10);
        AllDocumentListActivity screen = open(AllDocumentListActivity.class);
        List<String> names = new ArrayList<>();
        for (AppItem item : screen.documentFileList) {
            names.add(new File(item.getPath()).getName());
        }
        // Sorting the names makes the check independent of the scan's order.
        names.sort(null);
        assertEquals(List.of("a.pdf", "b.txt", "c.log"), names);

        // There is no undeletable entry here, so every document must be gone after the delete and
        // no reopen check runs.
        selectAndDelete(screen, (AbsListView) screen.findViewById(R.id.listView), screen.documentFileList, null);
    }

    @Test
    public void documentListRescansOnReturnButChangesTheShownListOnlyOnTheMainThread() throws Exception {
        file("a.pdf", 10);
        ActivityController<AllDocumentListActivity> controller = Robolectric.buildActivity(AllDocumentListActivity.class).setup();
        Device.idle();
        AbsListView list = controller.get().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());

        file("b.txt", 10);
        // The rescan alone runs while the screen goes away and returns. Its result waits on the
        // main looper until Device.idle, so the count moves from 1 to 2 only after the idle.
        Device.returnWithOnlyTheScanDone(controller);
        // The shown list keeps its rows until the main thread's turn.
        assertEquals(1, list.getAdapter().getCount());
        Device.idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void documentListWithoutDocumentsSaysSo() {
        // With no matching files the scan finds nothing, and the screen reports this in a toast.
        open(AllDocumentListActivity.class);
        assertEquals("No Document Found", ShadowToast.getTextOfLatestToast());
    }
}
