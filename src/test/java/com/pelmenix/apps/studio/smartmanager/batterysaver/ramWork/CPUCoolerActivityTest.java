/*
 * Walks the CPU cooler screen from scan to result. Queued work is held, which lets the test add a
 * running app before the scan completes. Then it checks, in order, the app list, the cooling
 * animation, the background kill and the closing dialog. The test reads the shown temperature from
 * the screen because the test can only fix the range it falls in.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.ramWork;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.model.AppItem;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CPUCoolerActivityTest {

    @Test
    public void scansThenCoolsTheListedAppsDown() {
        List<Runnable> held = Device.holdTasks();
        // Sets the static reading the screen starts from; the shown value must then be 1 to 5
        // degrees above it.
        BatteryService.Temperature = 30;
        ActivityController<CPUCoolerActivity> controller = Robolectric.buildActivity(CPUCoolerActivity.class).create();
        CPUCoolerActivity cooler = controller.get();
        // Kept for the final dialog, which reports the drop as shown minus 30.
        int shown = Integer.parseInt(Device.text(cooler, R.id.txtTemp));
        assertTrue(shown >= 31 && shown <= 35);

        // The scan goes up and down until the list is in, so the list comes in before frames run.
        cooler.arrayList.add(new AppItem(null, "Notes", "51200", "com.example.notes"));
        Device.runHeldTasks(held);
        controller.start().resume().visible();
        assertEquals(View.GONE, cooler.findViewById(R.id.scannerLayout).getVisibility());
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.coolerDownLayout).getVisibility());
        assertEquals("1 apps running", Device.text(cooler, R.id.totalRunningApps));
        GridView list = cooler.findViewById(R.id.junk_list);
        // The AppItem's "51200" is in kB, and 51200 / 1024 = 50.0 MB.
        assertEquals("RAM:50.0 MB", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ramusage)).getText().toString());

        // The click hides the toolbar and shows the animation right away; the snow and the kill
        // come only after the looper idles.
        cooler.findViewById(R.id.coolDownBtnLayout).performClick();
        assertEquals(View.GONE, cooler.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.coolingAnimationLayout).getVisibility());
        Device.idle();
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.snow1).getVisibility());
        // The shadow ActivityManager keeps the package last passed to killBackgroundProcesses.
        assertEquals("com.example.notes",
                shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        SweetAlertDialog optimized = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CPU Optimized", optimized.getTitleText());
        // For example, a shown value of 33 gives "3 °C Dropped".
        assertEquals((shown - 30) + " \u00B0C Dropped", optimized.getContentText());
        optimized.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(cooler.isFinishing());
    }
}
