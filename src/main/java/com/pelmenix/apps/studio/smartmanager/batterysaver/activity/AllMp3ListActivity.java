package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.database.Cursor;
import android.provider.MediaStore;

import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import java.util.ArrayList;

/**
 * The audio files of the media index, in the document list's screen (the same layout and
 * AudioListAdapter, with its selection and delete mode).
 */
public class AllMp3ListActivity extends AllDocumentListActivity {

    @Override
    public ArrayList<AppItem> GetAllDocumentFile() {
        ArrayList<AppItem> found = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return found;
        }
        while (cursor.moveToNext()) {
            AppItem audioItem = new AppItem();
            audioItem.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            audioItem.setIsSelected(false);
            audioItem.setId(0);
            found.add(audioItem);
        }
        cursor.close();
        return found;
    }
}
