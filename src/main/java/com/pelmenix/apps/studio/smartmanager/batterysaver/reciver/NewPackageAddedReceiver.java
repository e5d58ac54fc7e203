/*
 * When a package-installed broadcast arrives, the receiver looks up the new package among the
 * installed packages and posts a custom notification that names the app as safe. onReceive matches
 * the package name from the intent data and stores the package name, label and icon in instance
 * fields. It then calls showSafeNotification, which takes the name and label as arguments but
 * reads the icon straight from the appIcon field, so the icon must be set before that call. Any
 * exception while the notification is built is logged and not rethrown.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.reciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.NewInsatllApp;
import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

import java.util.List;

public class NewPackageAddedReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;

    public void showSafeNotification(Context context, String pack, String Appname) {
        final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder only sets the small icon; the visible content comes from the RemoteViews
        // assigned to contentView below.
        Notification note = new Notification.Builder(context).setSmallIcon(R.drawable.batterynotification).build();

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.appnotification);
        // Any kind of icon (bitmap, adaptive or vector) is drawn into a bitmap.
        Bitmap icon = CommonUtils.toBitmap(appIcon);

        rv.setTextViewText(R.id.alert, Appname + " is Safe");
        rv.setTextViewText(R.id.txtx_discrp, "Click here to view details");
        rv.setImageViewBitmap(R.id.notifiation_image, icon);

        Intent myIntent = new Intent(context, NewInsatllApp.class);
        myIntent.putExtra("pkgname",pack);
        // Tapping the notification opens NewInsatllApp with the package name in "pkgname".
        // FLAG_ONE_SHOT lets this intent fire only once; FLAG_UPDATE_CURRENT gives an earlier,
        // unused one this notice's package.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // Setting contentView and contentIntent directly on the built Notification replaces the
        // builder's default layout with the custom one.
        note.contentView = rv;
        note.contentIntent = pendingIntent;
        note.flags |= Notification.FLAG_AUTO_CANCEL;
        // Request code 0 keeps this PendingIntent separate from the content intent with code 1, so
        // the button's intent is not one-shot.
        PendingIntent buttonPendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.checkdetail, buttonPendingIntent);
        // On KitKat and below the detail button is hidden; INVISIBLE keeps the space it takes in
        // the layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            rv.setViewVisibility(R.id.checkdetail, View.INVISIBLE);
        }
        // The fixed id 2 makes each new install notice replace the previous one instead of
        // stacking.
        mgr.notify(2, note);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.logCatMsg("packageintent"+intent);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Package broadcast data reads like "package:com.example.app", so the last piece after
            // splitting on ':' is the bare package name.
            String[] str=intent.getData().toString().split(":");
            String data= str[str.length-1];
            // All installed packages are scanned for an exact name match; if none matches, the
            // three fields keep whatever they held before.
            List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if (packInfo.packageName.equals(data)) {
                    packageName = data;
                    appName = packInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    appIcon = packInfo.applicationInfo.loadIcon(context.getPackageManager());
                }
            }
            try {
                showSafeNotification(context,packageName,appName);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.logCatMsg("Error "+ e.getMessage());
            }
        }
    }
    /**
     * These fields are written by onReceive and read by showSafeNotification.
     */
    String packageName, appName;
    Drawable appIcon;
}
