/*
 * Binds AppItem entries that hold file paths to rows that show only each file's name, with a
 * selection checkbox shown while the class-wide delete mode is on. Items are looked up by position
 * in the caller's list, which is kept by reference.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import java.io.File;
import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater infalter;
	ArrayList<AppItem> audioList;
	/**
	 * Static and shared by all instances of this adapter, and separate from the flags of the other
	 * adapters.
	 */
	public static boolean isDeleteSelected = false;

	public AudioListAdapter(Context con, ArrayList<AppItem> songsList) {
		this.infalter = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = con;
		audioList = songsList;
	}

	@Override
	public int getCount() {
		return audioList.size();
	}

	@Override
	public Object getItem(int position) {
		return audioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = infalter.inflate(R.layout.row_audiolist_adapter, null);
		TextView tv = (TextView) v.findViewById(R.id.tvAudioTitle);
		
		CheckBox checkBox = (CheckBox) v
				.findViewById(R.id.checkbox);
		// Only the last path segment is shown, so a path ending in /Music/a.mp3 displays as a.mp3;
		// a null path makes the File constructor throw NullPointerException.
		File file = new File(audioList.get(position).getPath());

		tv.setText(file.getName());
		if (isDeleteSelected) {
			checkBox.setVisibility(View.VISIBLE);
			if(audioList.get(position).isSelected()) {
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
		}
		return v;
	}

}
