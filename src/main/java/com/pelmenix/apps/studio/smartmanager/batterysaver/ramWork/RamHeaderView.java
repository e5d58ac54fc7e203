/*
 * Inflates the RAM summary header and exposes its five labels as static fields, so Ram and
 * RamAdapter can set them without holding the view. Each construction reassigns all five, so they
 * point at the latest header built.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

public class RamHeaderView extends RelativeLayout {
    /**
     * Null until the first RamHeaderView is constructed.
     */
    public static TextView ramProgress = null;
    public static TextView txtFreeRam = null;
    public static TextView txtTotalApps = null;
    public static TextView txtTotalRam = null;
    public static TextView txtUsedRam = null;
    public TextView mProgress;
    public TextView mSize;
    private Context mContext;

    public RamHeaderView(Context context, ViewGroup container) {
        super(context);
        this.mContext = context;
        // The container supplies layout parameters only; the inflated layout is added to this
        // view, so the lookups below search it.
        addView(LayoutInflater.from(this.mContext).inflate(R.layout.ram_header2, container, false));
        txtUsedRam = (TextView) findViewById(R.id.txtsysapps);
        txtFreeRam = (TextView) findViewById(R.id.txtfreeram);
        txtTotalRam = (TextView) findViewById(R.id.txttotalram);
        txtTotalApps = (TextView) findViewById(R.id.totalapps);
        ramProgress = (TextView) findViewById(R.id.ram_progress);
    }
}
