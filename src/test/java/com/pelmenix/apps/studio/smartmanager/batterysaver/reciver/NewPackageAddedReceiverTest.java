/*
 * Checks what happens when a package is installed: a notification with id 2 appears, its custom
 * layout names the app, and both its tap and its Details button open NewInsatllApp for that
 * package. The first test finds the receiver through the manifest, as the system would, then
 * reuses it for a second install to show that notification 2 now points at the newer package. The
 * second test gives the app an adaptive icon and checks that the notice is still built with an
 * image.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.reciver;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.NewInsatllApp;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewPackageAddedReceiverTest {

    @Test
    public void newAppPostsASafeNoticeThatOpensItsScreen() throws Exception {
        Device.installApp("com.example.notes", "Notes");
        // The system hands PACKAGE_ADDED to the receiver that the manifest declares for it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"));
        // Exactly one match means the manifest's filter accepts a package: URI for this action.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        // Created from the resolved class name, so the test runs whichever class the manifest
        // declares.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app(), added);

        // 2 is the id the receiver posts under.
        Notification notice = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // Applying the RemoteViews to a throwaway parent produces real views to read text from.
        View shown = notice.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Notes is Safe", ((TextView) shown.findViewById(R.id.alert)).getText().toString());
        assertEquals("Click here to view details", ((TextView) shown.findViewById(R.id.txtx_discrp)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.notifiation_image)).getDrawable());

        // The shadow PendingIntent exposes the intent it wraps without sending it.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(NewInsatllApp.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.example.notes", tap.getStringExtra("pkgname"));

        // A second install while the first notice is still untapped: its tap and its Details
        // button open the screen for the second app.
        Device.installApp("com.example.maps", "Maps");
        receiver.onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        notice = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // The tap intent now carries the second package instead of the first.
        assertEquals("com.example.maps", shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("pkgname"));
        // Clicking Details on the applied layout sends that button's pending intent, which the
        // shadow application records as a started activity.
        notice.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.checkdetail).performClick();
        Intent details = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewInsatllApp.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.maps", details.getStringExtra("pkgname"));
    }

    @Test
    public void anAppWithAnAdaptiveIconGetsItsNoticeToo() {
        Device.installApp("com.example.maps", "Maps");
        // Both icon layers are a 108 by 108 shape, so the adaptive icon has a real size.
        GradientDrawable layer = new GradientDrawable();
        layer.setSize(108, 108);
        // Any lookup of drawable 1 for this package through the package manager now returns the
        // adaptive icon.
        shadowOf(app().getPackageManager()).addDrawableResolution("com.example.maps", 1, new AdaptiveIconDrawable(layer, layer));
        // Creates the receiver directly, since the first test already covers the manifest lookup.
        new NewPackageAddedReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));

        Notification notice = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        View shown = notice.contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Maps is Safe", ((TextView) shown.findViewById(R.id.alert)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.notifiation_image)).getDrawable());
    }
}
