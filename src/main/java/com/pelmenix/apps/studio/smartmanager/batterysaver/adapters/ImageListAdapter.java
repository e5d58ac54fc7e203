/*
 * Shows image files from a list of AppItem paths as thumbnail rows loaded by Glide, each with a
 * checkbox that appears while the class-wide delete mode is on. Items are found by position in the
 * caller's list, and row ids are those positions.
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

public class ImageListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater infalter;

	ArrayList<AppItem> imgList;
	/**
	 * Static, so it applies to every ImageListAdapter at once, and it is read afresh on each bind.
	 */
	public static boolean isDeleteSelected = false;

	public ImageListAdapter(Context con, ArrayList<AppItem> list) {
		this.infalter = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = con;
		imgList = list;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = infalter.inflate(R.layout.row_img_listadapter, null);
		ImageView ivVideoThumb = (ImageView) v.findViewById(R.id.ivVideoThumb);
		CheckBox checkBox = (CheckBox) v
				.findViewById(R.id.checkbox);
		String path = imgList.get(position).getPath();
		// The path becomes a file Uri for Glide. centerCrop fills the view by cropping, and
		// thumbnail(0.1f) first shows a copy at a tenth of the size before the full image
		// cross-fades in.
		Uri uri = Uri.fromFile(new File(path));
		Glide.with(mContext)
				.load(uri)
				.centerCrop()
				.thumbnail(0.1f)
				.crossFade()
				.into(ivVideoThumb);
		if (isDeleteSelected) {
			checkBox.setVisibility(View.VISIBLE);
			if(imgList.get(position).isSelected()) {
				checkBox.setChecked(true);
			}else {
				checkBox.setChecked(false);
			}
		}
		return v;
	}
}
