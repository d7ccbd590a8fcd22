/*
 * Checks under Robolectric that a home launch of MainActivity, with nothing set up beforehand,
 * shows the fallback toast and leaves the activity finishing.
 */
package com.ctrip.xiechen.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeLaunchWithoutHiaiToastsAndCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        // The toast and finish come after a delay, so one second of main-looper time is run before
        // either is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("非HiAI手机请前往示例旅行app搜索小诗机", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
