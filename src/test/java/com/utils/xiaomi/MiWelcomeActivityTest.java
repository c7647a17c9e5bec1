package com.utils.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.fenvabex.AppActivity;
import com.xiaomi.ad.common.pojo.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MiWelcomeActivityTest {

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward, running the delayed tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Landscape, the splash ad (back swallowed meanwhile), then the game activity. */
    @Test
    public void launchShowsSplashThenStartsTheGame() {
        MiWelcomeActivity activity = Robolectric.buildActivity(MiWelcomeActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Gives the splash ad time to attach to its container.
        idleFor(500);
        ViewGroup container = activity.findViewById(R.id.fm_splash_container);
        assertNotNull(container.findViewWithTag(AdType.AD_SPLASH));
        // Back is consumed while the splash shows and starts nothing.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once the splash time has passed, the game activity is started and this one finishes.
        idleFor(3000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** No splash id configured -> no ad, straight to the game. */
    @Test
    public void noSplashIdGoesStraightOn() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString("MI_SPLASH_ID", "****");
        MiWelcomeActivity activity = Robolectric.buildActivity(MiWelcomeActivity.class).setup().get();
        idleFor(500);
        ViewGroup container = activity.findViewById(R.id.fm_splash_container);
        // No ad view is attached at all.
        assertEquals(0, container.getChildCount());
        assertFalse(shadowOf(activity).getNextStartedActivity() == null);
        assertTrue(activity.isFinishing());
    }
}
