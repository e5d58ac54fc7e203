/*
 * Builds rows for running apps, each showing an icon, a name and a memory figure. An end button is
 * shown or hidden for the whole list by a flag fixed at construction. The memory figure is stored
 * on each AppItem as a string and scaled to bytes before SizeFormatter turns it into display text.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork.SizeFormatter;

import java.util.ArrayList;

public class RamAppListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater infalter;
    ArrayList<AppItem> apksList;
    /**
     * Set once in the constructor. True shows the end button on every row; false hides it with
     * GONE, so it also takes no space in the layout.
     */
    private boolean isEndOneByOne = false;

    public RamAppListAdapter(Context con,
                             ArrayList<AppItem> list, boolean isEndOneByOne) {
        this.infalter = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = con;
        apksList = list;
        this.isEndOneByOne = isEndOneByOne;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertViewLocal = infalter.inflate(R.layout.cpu_app_row_layout,
                null);
        TextView appname = (TextView) convertViewLocal
                .findViewById(R.id.appname);
        ImageView appicon = (ImageView) convertViewLocal
                .findViewById(R.id.appicon);
        TextView ramusage = (TextView) convertViewLocal
                .findViewById(R.id.ramusage);
        Button btnEnd = (Button) convertViewLocal
                .findViewById(R.id.btnend);

        if (isEndOneByOne) {
            btnEnd.setVisibility(View.VISIBLE);
        } else {
            btnEnd.setVisibility(View.GONE);
        }
        AppItem appitem = apksList.get(position);
        appicon.setImageDrawable(appitem.getAppicon());
        appname.setText(appitem.getAppname());
        // getRamusage must hold a whole number, read as kilobytes because it is multiplied by
        // 1024: for "2048", 2048 * 1024 = 2097152 bytes go to bytesToHuman. A null or non-numeric
        // string makes Long.parseLong throw NumberFormatException, and the row is not built.
        ramusage.setText("RAM:"
                + SizeFormatter.bytesToHuman(Long.parseLong(appitem
                .getRamusage()) * 1024));
        return convertViewLocal;
    }
}
