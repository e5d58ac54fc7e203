/*
 * Shows video files from a list of AppItem paths as Glide-loaded thumbnails, each with a checkbox
 * shown while the class-wide delete mode is on. Unlike the other adapters here, row ids come from
 * each item's own id rather than its position.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<AppItem> list;

	public static boolean isDeleteSelected = false;

	public VideoListAdapter(Context context, ArrayList<AppItem> vlist) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		list = vlist;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids stay tied to the item when the list is reordered, as long as each AppItem id is
		// distinct.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = inflater.inflate(R.layout.row_videolist_adapter, null);
		ImageView ivVideoThumb = (ImageView) v.findViewById(R.id.ivVideoThumb);
		CheckBox checkBox = (CheckBox) v
				.findViewById(R.id.checkbox);
		String path = list.get(position).getPath();
		// Glide loads the file Uri cropped to fill the view; a tenth-size version is shown first,
		// and the full one fades in over it.
		Uri uri = Uri.fromFile(new File(path));
		Glide.with(context)
				.load(uri)
				.centerCrop()
				.thumbnail(0.1f)
				.crossFade()
				.into(ivVideoThumb);
		
		if (isDeleteSelected) {
			checkBox.setVisibility(View.VISIBLE);
			if(list.get(position).isSelected()) {
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
		}

		return v;
	}
}
