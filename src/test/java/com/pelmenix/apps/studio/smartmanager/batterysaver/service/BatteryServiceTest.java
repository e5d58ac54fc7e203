/*
 * Sends ACTION_BATTERY_CHANGED broadcasts to a started BatteryService and checks what reaches the
 * home screen and the battery info screen: the percentage, the level band image, the charging
 * icon, the temperature and the detail texts. HomeActivity is built before the service starts, and
 * both stay alive for the whole test. Level bands are read back as the resource id the ImageView's
 * drawable was created from.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.service;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.BatteryInfoActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.HomeActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    HomeActivity home;

    @Before
    public void startHomeAndService() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Flags 0, start id 1.
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
    }

    /**
     * The temperature 347 is in tenths of a degree (34.7 °C) and the voltage 4123 is in
     * millivolts; both stay fixed, so only level, scale, plug type and presence change between
     * tests.
     */
    private static void broadcast(int level, int scale, int plugged, boolean present) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra("plugged", plugged)
                .putExtra("present", present).putExtra("temperature", 347).putExtra("voltage", 4123)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("technology", "Li-ion");
        app().sendBroadcast(intent);
        // Lets the broadcast reach the service and the screens before anything is read.
        Device.idle();
    }

    private int homeBand() {
        return shadowOf(((ImageView) home.findViewById(R.id.batteryLevel)).getDrawable()).getCreatedFromResId();
    }

    private int chargingIcon() {
        return home.findViewById(R.id.currentImageView).getVisibility();
    }

    @Test
    public void batteryChangeFillsHomeAndBatteryInfo() {
        BatteryInfoActivity info = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
        // 150 of 200 is 75 %, which falls in the battery_80 band.
        broadcast(150, 200, BatteryManager.BATTERY_PLUGGED_AC, true);

        assertEquals("75 %", text(home, R.id.batteryPercent));
        assertEquals(R.drawable.battery_80, homeBand());
        assertEquals(View.VISIBLE, chargingIcon());
        // 347 tenths is shown as 34 with the fraction dropped, and the same value lands in the
        // static BatteryService.Temperature.
        assertEquals(34, ((ArcProgress) home.findViewById(R.id.temp_progress)).getProgress());
        assertEquals(34, BatteryService.Temperature);

        assertEquals("75 %", text(info, R.id.batteryPercent));
        assertEquals("Good", text(info, R.id.batteryHealth));
        // 34 × 9 / 5 + 32 = 93.2 °F.
        assertEquals("34\u2103 / 93.2\u00B0F", text(info, R.id.temprature));
        assertEquals("Li-ion", text(info, R.id.technology));
        assertEquals("Charging AC", text(info, R.id.chargingStatus));
        // 4123 mV is shown as 4.1 volts.
        assertEquals("4.1 Volt", text(info, R.id.batteryVoltage));
        assertEquals("15 h 18 m", text(info, R.id.timeLeft));
        assertEquals(R.drawable.battery_80,
                shadowOf(((ImageView) info.findViewById(R.id.batteryLevel)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void levelBandsFollowLevelOverScale() {
        // Each row is level, scale and expected band. Together they fix the band bounds at 90, 60,
        // 40 and 20 %, with 199 of 200 (99.5 %) already in the top band and a scale of 0 in the
        // lowest.
        int[][] cases = {{100, 100, R.drawable.battery_100}, {90, 100, R.drawable.battery_100},
                {199, 200, R.drawable.battery_100}, {89, 100, R.drawable.battery_80}, {60, 100, R.drawable.battery_80},
                {59, 100, R.drawable.battery_60}, {40, 100, R.drawable.battery_60}, {39, 100, R.drawable.battery_40},
                {20, 100, R.drawable.battery_40}, {19, 100, R.drawable.battery_20}, {50, 0, R.drawable.battery_20}};
        for (int[] c : cases) {
            broadcast(c[0], c[1], 0, true);
            // The message names the level/scale pair that failed.
            assertEquals(c[0] + "/" + c[1], c[2], homeBand());
        }
        broadcast(199, 200, 0, true);
        // The text shows 99.5 as "99 %", without rounding up.
        assertEquals("99 %", text(home, R.id.batteryPercent));
    }

    @Test
    public void plugTypeShowsTheChargingIcon() {
        // USB and wireless show the icon just as AC does, and a plug type of 0 hides it.
        broadcast(50, 100, BatteryManager.BATTERY_PLUGGED_USB, true);
        assertEquals(View.VISIBLE, chargingIcon());
        broadcast(50, 100, 0, true);
        assertEquals(View.GONE, chargingIcon());
        broadcast(50, 100, BatteryManager.BATTERY_PLUGGED_WIRELESS, true);
        assertEquals(View.VISIBLE, chargingIcon());
    }

    @Test
    public void noBatteryPresentUpdatesNothing() {
        broadcast(50, 100, 0, true);
        // A broadcast with present set to false is ignored entirely: its 10 % level and AC plug
        // leave the earlier 50 % text and hidden icon in place.
        broadcast(10, 100, BatteryManager.BATTERY_PLUGGED_AC, false);
        assertEquals("50 %", text(home, R.id.batteryPercent));
        assertEquals(View.GONE, chargingIcon());
    }
}
