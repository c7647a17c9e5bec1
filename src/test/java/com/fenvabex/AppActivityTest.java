package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.sdk.promo.inter.LBInterDataCenter;
import com.fenvabex.sdk.promo.inter.LBInterDialog;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.DeviceUtils;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import wj.utils.ShadowWJUtils;
import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWJUtils.class)
public class AppActivityTest {

    private ActivityController<? extends AppActivity> controller;
    private AppActivity activity;
    private RelativeLayout layout;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @ClassRule
    public static final ExternalResource SERVER = StubServer.classRule();

    @Before
    public void setUp() throws Exception {
        // Clears the data center singleton so one left by an earlier test's activity is not reused
        // here.
        java.lang.reflect.Field dataCenter = LBInterDataCenter.class.getDeclaredField("sInstance");
        dataCenter.setAccessible(true);
        dataCenter.set(null, null);
        // Callbacks to the game collect in this static list across tests, so each test starts from
        // empty.
        ShadowWJUtils.callbacks.clear();
        StubServer.clearRequests();
        // Every media source reports a 500 ms length and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Shadows are kept in creation order, so players.get(0) is the first player the activity
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start(AppActivity.class);
    }

    private void start(Class<? extends AppActivity> type) {
        // setup() drives the activity through create, start and resume before anything is checked.
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        layout = activity.getLayout();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends an action as the game would, then runs what it posted so the result is visible at
     * once.
     */
    private void action(int what, String param) {
        WJUtils.cpp_actionvoid(what, param);
        idle();
    }

    private View adView(AdType type) {
        return activity.getWindow().getDecorView().findViewWithTag(type);
    }

    private View bannerView() {
        // The container's parent carries the banner's visibility and position, so it is the view
        // checked.
        return (View) layout.findViewById(com.utils.xiaomi.R.id.fm_ban_container).getParent();
    }

    /** The game layout, the Mi ads, the splash, the SDKs and the start-up reports. */
    @Test
    public void gameActivityStart() {
        assertNotNull(activity.findViewById(android.R.id.content).findViewWithTag("Cocos2dxGameView"));
        assertEquals(View.INVISIBLE, bannerView().getVisibility());
        assertNotNull(adView(AdType.AD_FLOAT_AD));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // the jingle
        String notice = activity.getString(com.fenvabex.cheffrance.R.string.fenvabex_health_notice);
        String code = activity.getString(com.fenvabex.cheffrance.R.string.fenvabex_game_code);
        assertTrue(hasText(layout, notice) && hasText(layout, code));
        // Three seconds on, the notice has been taken off the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(hasText(layout, notice));
        assertTrue(LBPromo.getInstance().isInitialized());
        StubServer.awaitRequest("/service/ddd/switch", 10000);
        StubServer.awaitRequest("/MoreGame/get.jsp", 10000);
        // Any request under /user/ is enough; its full path is not fixed.
        StubServer.idleUntil(() -> StubServer.requests().stream()
                .anyMatch(r -> r.path.startsWith("/user/")), 10000);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lifecycle reaches WJUtils and the SDKs; back leaves the game (canExitGame is true). */
    @Test
    public void lifecycleAndBackKey() {
        controller.pause();
        assertTrue(lb.moregame.Utils.isAppPaused());
        controller.resume();
        assertFalse(lb.moregame.Utils.isAppPaused());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(LBPromo.hasInstance());
    }

    public static class FirstHandlerActivity extends AppActivity {
        @Override
        public boolean onBeforeHandleMessage(Message msg) {
            // Keeps message 12 for itself; every other message goes on to the normal handling.
            return msg.what == 12 || super.onBeforeHandleMessage(msg);
        }
    }

    /** The activity handles first; what it keeps never reaches WJUtilsMI; unknown is unhandled. */
    @Test
    public void dispatchAsksTheActivityFirst() {
        start(FirstHandlerActivity.class);
        action(12, "a,0,-1,0,0");
        action(12, "a,0,-1,0,0");
        // The banner never appeared, because the activity consumed both 12s.
        assertEquals("N", WJUtils.cpp_actionretstring(36, ""));
        // An action code nobody handles returns null.
        assertNull(WJUtils.cpp_actionretstring(999, ""));
    }

    /** Banner show at the top, hide, size, destroy. */
    @Test
    public void banner() {
        // No banner before the first 12.
        assertEquals("N", WJUtils.cpp_actionretstring(36, ""));
        action(12, "a,0,-1,0,0");
        action(12, "a,0,-1,0,0");
        assertEquals(View.VISIBLE, bannerView().getVisibility());
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) bannerView().getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals("Y", WJUtils.cpp_actionretstring(36, ""));
        assertEquals("Y", WJUtils.cpp_actionretstring(57, ""));
        // The size comes back as "{width,height}" in pixels, converted from 500 by 54 dip.
        assertEquals("{" + ConvertUtils.dip2px(500f) + "," + ConvertUtils.dip2px(54f) + "}",
                WJUtils.cpp_actionretstring(102, ""));
        action(13, "");
        assertEquals("N", WJUtils.cpp_actionretstring(57, ""));
        action(35, "");
        // After 35 no view tagged as a banner is left in the layout.
        assertNull(layout.findViewWithTag(AdType.AD_BANNER));
    }

    /** "1"/"2" skip; the promo interstitial when cached; rewarded or none cached -> the Mi one, told to the game. */
    @Test
    public void interstitial() {
        // A parameter of "1" skips the interstitial, so no Mi view appears.
        action(31, "1");
        assertNull(adView(AdType.AD_INTERSTITIAL));
        // Moves the clock on 100 ms at a time until the promo has cached an interstitial.
        StubServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return LBPromo.getInstance().hasInterstitial();
        }, 10000);
        action(31, "");
        StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LBInterDialog, 5000);
        // With a promo interstitial cached, the Mi one is not shown.
        assertNull(adView(AdType.AD_INTERSTITIAL));
        action(51, "");
        // Action 51 goes to the Mi interstitial even with a promo one cached.
        assertNotNull(adView(AdType.AD_INTERSTITIAL));
        assertEquals(Arrays.asList("54:0:", "53:1:", "55:0:"), ShadowWJUtils.callbacks);
        // Three seconds on, the Mi view has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(adView(AdType.AD_INTERSTITIAL));
        LBPromo.releaseInstance();
        // With the promo released, 31 falls back to the Mi interstitial.
        action(31, "");
        assertNotNull(adView(AdType.AD_INTERSTITIAL));
        AdWorkerFactory.setNoFillForTest(AdType.AD_INTERSTITIAL); // the reload after this one finds none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowWJUtils.callbacks.clear();
        action(51, "");
        assertNull(adView(AdType.AD_INTERSTITIAL));
        // When there is no fill, nothing is shown and the game is told nothing.
        assertTrue(ShadowWJUtils.callbacks.isEmpty());
    }

    /** Network state, device id, the fixed "0". */
    @Test
    public void smallReturns() {
        assertEquals("1", WJUtils.cpp_actionretstring(52, ""));
        assertEquals(DeviceUtils.getDeviceIdV2(), WJUtils.cpp_actionretstring(105, ""));
        assertEquals("0", WJUtils.cpp_actionretstring(79, ""));
    }

    /** Talk back: sound heard, recording stops on silence and plays; play again and stop. */
    @Test
    public void voiceTalking() {
        final long start = System.nanoTime();
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Milliseconds since the test began.
                long ms = (System.nanoTime() - start) / 1000000;
                // Silence except a level of 8000 between 300 and 700 ms, so sound is heard first
                // and silence then ends the recording.
                Arrays.fill(data, offset, offset + size, (short) (ms > 300 && ms < 700 ? 8000 : 0));
                return size;
            }
        });
        action(45, "1,1,1,1,1");
        StubServer.idleUntil(() -> ShadowWJUtils.callbacks.contains("stoped"), 10000);
        // Exactly these three callbacks, in this order.
        assertEquals(Arrays.asList("haveSound", "started", "stoped"), ShadowWJUtils.callbacks);
        ShadowWJUtils.callbacks.clear();
        action(47, "0.5");
        StubServer.idleUntil(() -> ShadowWJUtils.callbacks.contains("started"), 5000);
        action(48, "0");
        StubServer.idleUntil(() -> ShadowWJUtils.callbacks.contains("stoped"), 5000);
    }

    /** Login first, then pay; unpaid gives nothing, a paid answer gives callback 60. */
    @Test
    public void purchase() throws Exception {
        // isLogin is static and outlives a test, so it is forced back to logged out.
        java.lang.reflect.Field login = com.utils.xiaomi.MiIAPImplement.class.getDeclaredField("isLogin");
        login.setAccessible(true);
        login.set(null, false);
        String pid = "com.fenvabex.cheffrance.unlockall";
        // The first 11 only logs in; it does not pay.
        action(11, pid);
        idle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        action(11, pid);
        idle();
        assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
        // A cancelled payment sends no callback 60.
        assertFalse(ShadowWJUtils.callbacks.contains("60:0:" + pid));
        // A next pay result of 0 makes the following payment succeed.
        MiCommplatform.setNextPayResultForTest(0);
        action(11, pid);
        idle();
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("60:0:" + pid), ShadowWJUtils.callbacks);
    }
}
