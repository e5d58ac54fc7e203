/*
 * Shows each AppItem as a row with icon, name and memory use. The constructor points the static
 * list at the caller's list, so Ram.arrayList and this list are one object and remove shrinks
 * both. When isEndOneByOne is true, each row's end button kills that package, removes the row and
 * rewrites the RamHeaderView labels, using this class's own memory readings in whole megabytes.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class RamAdapter extends RecyclerView.Adapter<RamAdapter.AppViewHolder> {
    public static ArrayList<AppItem> list = new ArrayList<>();
    private List<String> mDataSet;
    private boolean isEndOneByOne = false;
    private Context mContext;

    class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView appname;
        private ImageView appicon;
        private TextView ramusage;
        private Button btnend;

        public AppViewHolder(View v) {
            super(v);
            this.appname = (TextView) v.findViewById(R.id.appname);
            this.appicon = (ImageView) v.findViewById(R.id.appicon);
            this.ramusage = (TextView) v.findViewById(R.id.ramusage);
            this.btnend = (Button) v.findViewById(R.id.btnend);
            // The button's visibility is fixed when the holder is created, from the flag given to
            // the constructor.
            if (RamAdapter.this.isEndOneByOne) {
                this.btnend.setVisibility(View.VISIBLE);
            } else {
                this.btnend.setVisibility(View.GONE);
            }
        }
    }

    public RamAdapter(Context context, ArrayList<AppItem> data, boolean isEndOneByOne) {
        this.mContext = context;
        list = data;
        this.isEndOneByOne = isEndOneByOne;
    }

    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(((LayoutInflater) this.mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ram_row_layout, parent, false));
    }

    /**
     * Works on whole-MB values, so it can differ slightly from Ram's byte-based percentage: 3719
     * MB total and 1239 MB free give 248000 / 3719 = 66.
     */
    String getPercentageusedRam() {
        return String.valueOf((getTotalRamSize() - getAvailableRam()) * 100 / getTotalRamSize());
    }

    public long getAvailableRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) this.mContext.getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // Integer division truncates to whole mebibytes, e.g. 1,300,000,000 bytes gives 1239.
        return mi.availMem / 1048576;
    }

    long getTotalRamSize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) this.mContext.getSystemService(Activity.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.totalMem / 1048576;
    }

    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppItem item = list.get(position);
        holder.appicon.setImageDrawable(item.getAppicon());
        holder.appname.setText(item.getAppname());
        // A non-numeric usage string would make parseLong throw; a stored "51200" becomes
        // 52,428,800 bytes, shown as RAM:50.0 MB.
        long ramsize = Long.parseLong(item.getRamusage());
        // The figure is total PSS in kB; bytesToHuman takes bytes.
        holder.ramusage.setText("RAM:" + SizeFormatter.bytesToHuman(ramsize * 1024));
        holder.btnend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ActivityManager) RamAdapter.this.mContext.getSystemService(Activity.ACTIVITY_SERVICE)).killBackgroundProcesses(item.getPkgname());
                // position is the one seen at bind time; notifyDataSetChanged then rebinds every
                // row, so later taps use current positions.
                RamAdapter.this.remove(position);
                RamAdapter.this.notifyDataSetChanged();
                RamHeaderView.txtTotalApps.setText(String.valueOf(RamAdapter.list.size()) + " app(s)");
                RamHeaderView.ramProgress.setText("" + Integer.parseInt(RamAdapter.this.getPercentageusedRam()));
                // These labels use whole MB from this class, unlike Ram.action, which formats
                // bytes with bytesToHuman.
                RamHeaderView.txtFreeRam.setText(String.valueOf(RamAdapter.this.getAvailableRam()) + " MB free");
                RamHeaderView.txtUsedRam.setText("System & Apps: " + String.valueOf(RamAdapter.this.getTotalRamSize() - RamAdapter.this.getAvailableRam()) + " MB");
                RamHeaderView.txtTotalRam.setText("Total: " + String.valueOf(RamAdapter.this.getTotalRamSize() + " MB "));
            }
        });
    }

    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes from the shared static list, so Ram.arrayList shrinks too; an index outside the list
     * throws IndexOutOfBoundsException before any notification.
     */
    public void remove(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }
}
