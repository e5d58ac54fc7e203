/*
 * Builds the battery info screen and checks several things: opening it starts BatteryService, the
 * capacity comes from the platform power profile, and the health field uses the bundled asset
 * font. It then checks that the toolbar's home item finishes the screen, and so does the back key
 * on a second instance.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoActivityTest {

    @Test
    public void opensWithTheAssetFontAndCapacityThenUpAndBackFinish() {
        BatteryInfoActivity info = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
        assertEquals(BatteryService.class.getName(),
                shadowOf(info.getApplication()).getNextStartedService().getComponent().getClassName());
        // The platform's power profile reports 1000 mAh here.
        assertEquals("1000.0 mAh", text(info, R.id.batteryCapacity));
        // Robolectric's shadow typeface records the asset path it was loaded from as its family
        // name, which pins the exact font file used.
        assertEquals("fonts/elitedangerexpand.ttf",
                shadowOf(((TextView) info.findViewById(R.id.batteryHealth)).getTypeface()).getFontDescription().getFamilyName());

        info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(info.isFinishing());
        // A fresh instance is built because the first one is already finishing after the home
        // item.
        BatteryInfoActivity again = Robolectric.buildActivity(BatteryInfoActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
