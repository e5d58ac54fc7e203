/*
 * Drives the app from its launcher entry under Robolectric: launch resolves the launcher intent
 * from Device to an activity class and builds that activity to the resumed state. The single test
 * uses launch twice. On the first launch the consent screen must appear, and tapping its
 * get-started view must start HomeActivity and finish the consent screen. On the second launch the
 * new instance must finish at once and forward to HomeActivity, so the tap's effect has to outlive
 * the first activity within one test.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmenix.apps.studio.smartmanager.batterysaver.activity.HomeActivity;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Class.forName followed by asSubclass turns the component's class name into an Activity class
     * that buildActivity can create; asSubclass throws ClassCastException if the launcher target
     * is not an Activity.
     */
    private static Activity launch() throws ClassNotFoundException {
        Intent intent = Device.launcherIntent();
        Class<? extends Activity> first = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(first, intent).setup().get();
    }

    @Test
    public void getStartedOpensHomeAndTheNextLaunchGoesStraightThere() throws Exception {
        Activity consent = launch();
        List<String> texts = Device.visibleTexts(consent);
        // The README's start command prints the first screen through this line.
        System.out.println("First screen: " + texts);
        assertTrue(texts.contains("Get Started"));
        assertTrue(texts.contains("Privacy Policy Terms and Conditions"));

        consent.findViewById(R.id.getStarted).performClick();
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(consent.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Smart Manager", home.getSupportActionBar().getTitle().toString());

        // A second launch in the same test shows whether the consent choice persisted: this
        // instance finishes during setup, and its only started activity is HomeActivity.
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
