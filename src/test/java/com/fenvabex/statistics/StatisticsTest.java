package com.fenvabex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * One stub server serves the whole class. Requests are cleared before each test, so awaits and
     * counts see only this test's traffic.
     */
    @ClassRule
    public static final ExternalResource SERVER = StubServer.classRule();

    @Before
    public void clearRequests() {
        StubServer.clearRequests();
    }

    /** First start reports the install, a later one the activity; the answer's interval is kept. */
    @Test
    public void userInstallThenActive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Forces the first-open flag, so this start takes the install path.
        SPUtils.getInstance().put(Constant.IS_FIRST_OPEN, true);
        UserStatisticsManager.create(activity).start();
        StubServer.Request install = StubServer.awaitRequest("/user/install", 5000);
        assertEquals("POST user-stats.example/user/install", install.toString());
        JSONObject body = new JSONObject(install.body);
        assertEquals(DeviceUtils.getDeviceIdV2(), body.getString("udid"));
        assertEquals("com.fenvabex.cheffrance.mi", body.getString("appId"));
        assertEquals("XIAOMI", body.getString("channel"));
        assertEquals("2", body.getString("version"));
        assertEquals(DeviceUtils.getOSVersion(), body.getString("os"));
        assertEquals(DeviceUtils.getDeviceModelTransform(), body.getString("devicetype"));
        // The interval is stored after the reply arrives, so poll for it. 30 is what the stub
        // answers to install.
        StubServer.idleUntil(() -> SPUtils.getInstance().getInt(Constant.GDT_AD_INTERVAL_TIME, 0) == 30, 5000);

        // Second start on the same activity. The first is expected to have cleared the flag, so
        // this one reports /user/active and stores 45.
        UserStatisticsManager.create(activity).start();
        StubServer.awaitRequest("/user/active", 5000);
        StubServer.idleUntil(() -> SPUtils.getInstance().getInt(Constant.GDT_AD_INTERVAL_TIME, 0) == 45, 5000);
        // Exactly one install request proves the second start did not report the install again.
        assertEquals(1, StubServer.requests().stream().filter(r -> r.path.equals("/user/install")).count());
    }

    /** Ad events go to service/<ad type>/feedback/<event>/<record>, with adid only when there is one. */
    @Test
    public void adEventsPostFeedback() {
        // Interstitial events use the "ccc" segment and send the ad id as the query.
        AdEventStatistics.interstitialAdEventStatistics(AdEventStatistics.AdEvent.EVENT_CLICK, "r42", "ad7");
        StubServer.Request click = StubServer.awaitRequest("/feedback/click/r42", 5000);
        assertEquals("POST stats.example/service/ccc/feedback/click/r42?adid=ad7", click.toString());

        AdEventStatistics.floatAdEventStatistics(AdEventStatistics.AdEvent.EVENT_SHOW, "r43");
        StubServer.Request show = StubServer.awaitRequest("/feedback/show/r43", 5000);
        assertEquals("/service/aaa/feedback/show/r43", show.path);
        // Without an ad id there is no query at all, not an empty one.
        assertNull(show.query);
    }
}
