/*
 * Sends power-connected and power-disconnected broadcasts and checks how BatteryService is started
 * and stopped, both with and without the service listed as running. The only thing that decides
 * whether the service is running is the list the shadow ActivityManager returns, which
 * serviceRunning sets.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.reciver;

import static com.pelmenix.apps.studio.smartmanager.batterysaver.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelmenix.apps.studio.smartmanager.batterysaver.Device;
import com.pelmenix.apps.studio.smartmanager.batterysaver.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PowerStatusReceiverTest {

    /**
     * Makes the shadow ActivityManager report BatteryService as the only running service.
     */
    private static void serviceRunning() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), BatteryService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /**
     * Sent through the application so the manifest-declared receiver gets it; the idle lets
     * delivery finish before the asserts.
     */
    private static void send(String action) {
        app().sendBroadcast(new Intent(action));
        Device.idle();
    }

    @Test
    public void powerConnectedStartsTheBatteryService() {
        send(Intent.ACTION_POWER_CONNECTED);
        // Nothing is running, so there is nothing to stop.
        assertNull(shadowOf(app()).getNextStoppedService());
        assertEquals(BatteryService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        serviceRunning();
        send(Intent.ACTION_POWER_CONNECTED);
        // With the service running, connecting stops it and then starts it again.
        assertEquals(BatteryService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(BatteryService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void powerDisconnectedStopsARunningService() {
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertNull(shadowOf(app()).getNextStoppedService());

        serviceRunning();
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(BatteryService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Disconnecting does not start the service again.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
