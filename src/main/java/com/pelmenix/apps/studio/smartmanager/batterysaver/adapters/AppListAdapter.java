/*
 * Binds a list of AppItem entries to rows that show each app's name and icon, plus a checkbox that
 * is shown only while the class-wide delete mode is on. The list is kept by reference, so the
 * caller owns it. getCount, getItem and getView all index that same list by position.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater infalter;

	ArrayList<AppItem> apksList;
	/**
	 * Static, so one flag covers every instance of this adapter; getView reads it on each bind, so
	 * a change shows only in rows bound afterwards.
	 */
	public static boolean isDeleteSelected = false;

	public AppListAdapter(Context con, ArrayList<AppItem> list) {
		this.infalter = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = con;
		apksList = list;
	}

	@Override
	public int getCount() {
		return apksList.size();
	}

	@Override
	public Object getItem(int position) {
		return apksList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = infalter.inflate(R.layout.row_appslist_adapter, null);
		TextView tv = (TextView) v.findViewById(R.id.tvAudioTitle);
		CheckBox checkBox = (CheckBox) v
				.findViewById(R.id.checkbox);

		ImageView iv = (ImageView) v.findViewById(R.id.imageView);

		tv.setText(apksList.get(position).getAppname());
		iv.setImageDrawable(apksList.get(position).getAppicon());
			Drawable icon = apksList.get(position).getAppicon();
			Glide.with(mContext).load("").placeholder(icon)
					.into(iv);
		
		
		// Each row is freshly inflated, so the check state is copied from the item on every bind
		// rather than kept in the view.
		if (isDeleteSelected) {
			checkBox.setVisibility(View.VISIBLE);
			if (apksList.get(position).isSelected()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
		return v;
	}

}
