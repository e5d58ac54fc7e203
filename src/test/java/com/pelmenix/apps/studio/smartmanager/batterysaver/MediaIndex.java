/*
 * Answers queries and deletes on the media authority from an in-memory map. Tests fill the map
 * through add after register has installed the provider. Queries build cursors fresh on each call.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper, the host's part: the device's media index under the "media" authority, which
 * Robolectric lacks. Rows are file paths per kind ("images", "video", "audio"); a delete by
 * _data drops the path from every kind.
 */
public class MediaIndex extends ContentProvider {
    /**
     * Keyed by the kind segment of the content URI, and the same path may sit under several kinds.
     */
    private final Map<String, List<String>> paths = new HashMap<>();

    public static MediaIndex register() {
        return Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
    }

    public void add(String kind, File file) {
        paths.computeIfAbsent(kind, k -> new ArrayList<>()).add(file.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String kind = uri.getPathSegments().get(1);
        for (String path : paths.getOrDefault(kind, new ArrayList<>())) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column gets the full path when it is DATA and the file name
                // otherwise, so DISPLAY_NAME reads as the name.
                row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? path : new File(path).getName();
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (List<String> list : paths.values()) {
            // Only the first argument is used and the selection text is ignored. remove drops one
            // match per kind, so the count is the number of kinds that held the path.
            deleted += list.remove(selectionArgs[0]) ? 1 : 0;
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
