/*
 * Walks the launch path under Robolectric: the launcher intent resolves to the splash screen,
 * which after a delay starts the start screen and finishes itself, and the start screen's button
 * opens the list, whose back button closes it. Time passes by idling the main looper, not by
 * waiting.
 */
package com.example.Ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void launcherShowsSplashThenStartScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SpashActivity.class.getName(), launch.getComponent().getClassName());
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class, launch).setup().get();

        // Idling 2400 ms and then 100 ms more pins the splash's delayed start between 2.4 s and
        // 2.5 s; moving that delay outside this window fails one of the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the intent the splash actually sent checks that the start screen launches
        // from it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertEquals("Browse ringtones", ((Button) start.findViewById(R.id.btn_start)).getText().toString());
    }

    @Test
    public void startScreenOpensListAndBackClosesIt() {
        // Registers the clips' durations before the list is built, because the list's rows show
        // them.
        TestClips.add();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        Intent open = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity list = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());
    }
}
