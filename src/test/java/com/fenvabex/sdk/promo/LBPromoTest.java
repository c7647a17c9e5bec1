package com.fenvabex.sdk.promo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvabex.lbpromosdk.R;
import com.fenvabex.sdk.promo.inter.LBInterDataCenter;
import com.fenvabex.sdk.promo.inter.DownloadServiceHost;
import com.fenvabex.sdk.promo.inter.LBInterDialog;
import com.fenvabex.utils.SPUtils;
import com.yanzhenjie.nohttp.NoHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** Promo interstitial, floater, shortcut and external-ad switch with their events, started as WJUtils.start starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LBPromoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private RelativeLayout root;

    @ClassRule
    public static final ExternalResource SERVER = StubServer.classRule();

    @Before
    public void setUp() throws Exception {
        StubServer.clearRequests();
        // Drops any promo left by an earlier test so initSDK below starts afresh.
        LBPromo.releaseInstance();
        // an update left running by an earlier test's activity would keep this singleton "updating"
        java.lang.reflect.Field dataCenter = LBInterDataCenter.class.getDeclaredField("sInstance");
        dataCenter.setAccessible(true);
        dataCenter.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        activity.setContentView(root);
        LBPromo.getInstance().initSDK(activity, root, "com.fenvabex.cheffrance.mi", "XIAOMI");
    }

    @After
    public void tearDown() throws Exception {
        LBPromo.getInstance().onPause(); // the floater's timer stops; work still running ends here
        // Lets background threads finish before the looper runs what they posted.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        LBPromo.releaseInstance();
        // Later tests go back to the default stub data.
        System.clearProperty("stubserver.data");
    }

    /** Idles the main looper, moving its clock on by stepMs each time, until the condition holds. */
    private static void until(BooleanSupplier condition, long stepMs) {
        StubServer.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            return condition.getAsBoolean();
        }, 8000);
    }

    /**
     * Counts recorded requests whose path contains the text, since the last clear.
     */
    private static long count(String pathPart) {
        return StubServer.requests().stream().filter(r -> r.path.contains(pathPart)).count();
    }

    /** The URL of the ACTION_VIEW intent the activity started. */
    private String opened() {
        // getNextStartedActivity consumes the intent, so each call returns the next one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** A finger's tap: down, then up. */
    private static void tap(View view) {
        // Both events at time 0 and at (1,1) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Records the interstitial's events as the game's listener hears them. */
    private static List<String> listen(LBPromo promo) {
        List<String> events = new ArrayList<>();
        promo.setInterEventListener(promo.new LBInterEventListener() {
            public void onInterstitialShown() { events.add("shown"); }
            public void onInterstitialClick() { events.add("click"); }
            public void onInterstitialClose() { events.add("close"); }
        });
        return events;
    }

    private static Dialog shownDialog() {
        until(() -> ShadowDialog.getLatestDialog() instanceof LBInterDialog && ShadowDialog.getLatestDialog().isShowing(), 0);
        // A tap made sooner than this would be ignored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // clicks are taken after a second
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void interstitialOpensUrlThenDownloadsApk() {
        // Zero timestamps leave both campaigns due, so the order comes from priority alone.
        SPUtils.getInstance(LBPromo.SP_TAG).put("cmpstime101", 0L);
        SPUtils.getInstance(LBPromo.SP_TAG).put("cmpstime102", 0L);
        LBPromo promo = LBPromo.getInstance();
        promo.startInterstitial();
        // The listener is set before any show, so every event is recorded.
        List<String> events = listen(promo);
        until(promo::hasInterstitial, 50);
        // The picture is in the NoHttp cache before the first show.
        assertNotNull(NoHttp.getInitializeConfig().getCacheStore().get("http://cdn.promo.example/promo/inter1.png"));

        // Priority 1 first: the URL campaign.
        assertTrue(promo.showInterstitial());
        ImageView image = shownDialog().findViewById(R.id.lbpromo_image);
        // 60 is the width of the stub picture, so the real image was decoded.
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        tap(image);
        assertEquals(List.of("shown", "click", "close"), events);
        assertEquals("https://www.sampledev.example/cookgame", opened());
        // Only the one URL was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("adid=101", StubServer.awaitRequest("/ccc/feedback/show/rc1", 5000).query);
        assertEquals("adid=101", StubServer.awaitRequest("/ccc/feedback/click/rc1", 5000).query);

        // 101 waits for its frequency now, so 102 (the APK) comes next.
        until(promo::hasInterstitial, 50);
        // The download button needs a registered host.
        DownloadServiceHost.register(activity);
        // Cleared so the APK count and the click feedback below belong to 102 alone.
        StubServer.clearRequests();
        assertTrue(promo.showInterstitial());
        tap(shownDialog().findViewById(R.id.lbpromo_download_button));
        assertEquals(List.of("shown", "click", "close", "shown", "click", "close"), events);
        Intent[] install = new Intent[1];
        // The array lets the lambda hand the intent back out.
        until(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null, 0);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("com.example.bakegame.apk", apk.getName());
        // The saved APK matches the stub file byte count.
        assertEquals(new File("stubs/data/cdn.promo.example/promo/bakegame.apk").length(), apk.length());
        assertEquals(1, count("/promo/bakegame.apk"));
        assertEquals("adid=102", StubServer.awaitRequest("/ccc/feedback/click/rc1", 5000).query);
    }

    @Test
    public void cachedPictureShownWithServerStopped() {
        SPUtils.getInstance(LBPromo.SP_TAG).put("cmpstime101", 0L);
        LBPromo promo = LBPromo.getInstance();
        promo.startInterstitial();
        List<String> events = listen(promo);
        until(promo::hasInterstitial, 50);
        // With the server down the picture can only come from the cache; the finally block
        // restarts it for the other tests.
        StubServer.stop();
        try {
            assertTrue(promo.showInterstitial());
            Dialog dialog = shownDialog();
            ImageView image = dialog.findViewById(R.id.lbpromo_image);
            assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            // One fetch: the one made while caching.
            assertEquals(1, count("/promo/inter1.png"));
            tap(dialog.findViewById(R.id.lbpromo_close_button));
            assertFalse(dialog.isShowing());
            assertEquals(List.of("shown", "close"), events);
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void appInstalledAfterCachingIsRunNotDownloaded() {
        SPUtils.getInstance(LBPromo.SP_TAG).put("cmpstime101", System.currentTimeMillis()); // 101 waits: 102 comes
        SPUtils.getInstance(LBPromo.SP_TAG).put("cmpstime102", 0L);
        LBPromo promo = LBPromo.getInstance();
        promo.startInterstitial();
        until(promo::hasInterstitial, 50);
        PackageInfo bakeGame = new PackageInfo();
        bakeGame.packageName = "com.example.bakegame";
        // The app is installed only after its ad was cached; the check is made when the button is
        // pressed.
        shadowOf(activity.getPackageManager()).installPackage(bakeGame);
        DownloadServiceHost.register(activity);
        assertTrue(promo.showInterstitial());
        shownDialog().findViewById(R.id.lbpromo_download_button).performClick();
        assertEquals("com.example.bakegame.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // An installed app is launched and its APK never fetched.
        assertEquals(0, count("/promo/bakegame.apk"));
    }

    @Test
    public void floaterFliesAcrossAndOpensItsLink() {
        ShadowChoreographer.setPaused(true); // animation frames only as the clock moves on
        long start = SystemClock.uptimeMillis();
        LBPromo.getInstance().startFloater(1000, 2000);
        // The info request goes over HTTPS.
        assertTrue(StubServer.awaitRequest("/aaa/info/", 5000).secure);
        assertEquals("GET", StubServer.awaitRequest("/promo/floater.png", 5000).method);
        until(() -> root.findViewById(R.id.lbpromo_floater_img) != null, 100);
        // The floater appears no earlier than 1000 ms after start.
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        StubServer.awaitRequest("/aaa/feedback/show/ra1", 5000);
        until(() -> root.findViewById(R.id.lbpromo_floater_img) == null, 100); // end of its flight

        until(() -> root.findViewById(R.id.lbpromo_floater_img) != null, 500); // after the default interval
        root.findViewById(R.id.lbpromo_floater_img).performClick();
        // A click removes the floater at once.
        assertNull(root.findViewById(R.id.lbpromo_floater_img));
        assertEquals("https://www.sampledev.example/floatgame", opened());
        StubServer.awaitRequest("/aaa/feedback/click/ra1", 5000);
    }

    /** A launcher's favourites: the shortcuts whose install broadcast was sent. */
    public static class Launcher extends ContentProvider {
        /**
         * Lets the test see that the launcher was asked.
         */
        int queries;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(new String[] {"title"});
            for (Intent i : shortcuts())
                if (args[0].equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))) cursor.addRow(new Object[] {args[0]});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static List<Intent> shortcuts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void shortcutInstalledOnce() {
        // Registered under the authority the promo queries.
        Launcher launcher = Robolectric.buildContentProvider(Launcher.class).create("com.android.launcher.settings").get();
        LBPromo.getInstance().startShortcut();
        until(() -> shortcuts().size() == 1, 0);
        Intent shortcut = shortcuts().get(0);
        assertEquals("Cake Shop", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("https://www.sampledev.example/cakeshop",
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertTrue(StubServer.awaitRequest("/bbb/info/", 5000).secure);
        assertEquals("GET", StubServer.awaitRequest("/promo/shortcut.png", 5000).method);
        StubServer.awaitRequest("/bbb/feedback/install/rb1", 5000);

        LBPromo.getInstance().startShortcut();
        // The second start asks the launcher first, and the size check below shows it broadcasts
        // no second install.
        until(() -> launcher.queries > 0, 0);
        assertEquals(1, shortcuts().size());
    }

    @Test
    public void externalAdSwitchStored() {
        // Starts from false so the stored true can only come from the switch request.
        SPUtils.getInstance().put("external_ad_switch", false);
        LBPromo.getInstance().startExternalAd();
        until(() -> SPUtils.getInstance().getBoolean("external_ad_switch", false), 0);
        assertEquals("POST", StubServer.awaitRequest("/ddd/switch", 5000).method);
    }

    @Test
    public void serverErrorRetriesThenGivesUpAndMissingImageFails() throws Exception {
        // A floater info answer with act 2, and a campaign whose picture is not in the stub data.
        write("stat.promo-server.example/service/aaa/info/index.json", "{\"act\":2}");
        write("stat.promo.example/service/ccc/info/index.json", "{\"act\":0,\"message\":{\"id\":\"r9\",\"ad\":[{\"id\":9,"
                + "\"appId\":\"x\",\"tableImages\":[{\"id\":9,\"percentage\":100,\"portraitUrl\":\"http://cdn.promo.example/none.png\",\"portraitVersion\":1}]}]}}");
        // The stub server reads its answers from the temporary folder from now on.
        System.setProperty("stubserver.data", tmp.getRoot().getPath());
        LBPromo promo = LBPromo.getInstance();
        promo.startFloater(); // its first interval (a minute) does not pass here
        // The first request and one retry.
        until(() -> count("/aaa/info/") == 2, 0);

        promo.startInterstitial();
        until(() -> count("/none.png") == 1, 50);
        assertFalse(promo.hasInterstitial());
        until(() -> count("/none.png") == 2, 1000); // tried again after ten seconds
        assertFalse(promo.hasInterstitial());
        // No further info request after the retry.
        assertEquals(2, count("/aaa/info/"));
    }

    @Test
    public void brokenCampaignJsonKeepsTheLastGoodData() throws Exception {
        LBPromo.getInstance().startInterstitial();
        LBInterDataCenter center = LBInterDataCenter.getInstance();
        // mUpdating is private; read reflectively to know when an update has ended.
        java.lang.reflect.Field updating = LBInterDataCenter.class.getDeclaredField("mUpdating");
        updating.setAccessible(true);
        BooleanSupplier done = () -> {
            try {
                return !updating.getBoolean(center);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
        until(done, 50);
        // The default stub data holds two campaigns.
        assertEquals(2, center.getCurrentData().getInterstitialCampaignList().size());

        // A campaign with no images.
        write("stat.promo.example/service/ccc/info/index.json", "{\"act\":0,\"message\":{\"id\":\"r9\",\"ad\":[{\"id\":9}]}}");
        System.setProperty("stubserver.data", tmp.getRoot().getPath());
        center.updateAdData("https://stat.promo.example/service/ccc/info/");
        until(done, 50);
        // The second fetch did happen.
        assertEquals(2, count("/ccc/info/"));
        // The broken answer left the earlier list in place.
        assertEquals(2, center.getCurrentData().getInterstitialCampaignList().size());
    }

    private void write(String path, String text) throws Exception {
        // Files are laid out as host/path under the temporary folder.
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }
}
