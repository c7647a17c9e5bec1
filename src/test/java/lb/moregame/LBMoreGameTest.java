package lb.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvabex.sdk.moregame.LBMoreGame;
import com.fenvabex.sdk.moregame.R;
import com.fenvabex.sdk.promo.inter.DownloadServiceHost;
import com.yanzhenjie.nohttp.NoHttp;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lb.moregame.LBMoreGameDownloadButton.ButtonStatus;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LBMoreGameTest {
    /**
     * ME is this app's own package. Its entries in the served XML must be filtered out.
     */
    private static final String ME = "com.fenvabex.cheffrance.mi", PIZZA = "com.sampledev.pizzamaker",
            CAKE = "com.sampledev.cakeshop", SUSHI = "com.sampledev.sushibar";
    private Activity activity;
    private RelativeLayout layout;
    private final List<String> events = new ArrayList<>();

    @ClassRule
    public static final ExternalResource SERVER = StubServer.classRule();

    /** A game activity with its layout, no cached XML, the SDK's singletons as in a new process. */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        LBMoreGame.init(activity, layout, ME, LBMoreGame.Platform.GooglePlay, "XIAOMI");
        // Drops responses cached by earlier tests, so the first start has to reach the server.
        NoHttp.getInitializeConfig().getCacheStore().clear();
        newProcess();
    }

    private static void newProcess() throws Exception {
        // Each name is class.field under lb.moregame. These statics outlive a test, so nulling
        // them stands in for a new process.
        for (String name : new String[] {"LBMoreGameDataCenter.instance", "LBMoreGameButton.instance",
                "LBMoreGameDialog.dialog", "LBMoreGameData.notificationDialog"}) {
            String[] part = name.split("\\.");
            Field field = Class.forName("lb.moregame." + part[0]).getDeclaredField(part[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The paused flag is static too. A test that ends paused would leave it set.
        Utils.setAppPaused(false);
    }

    /**
     * Records the callback order: started, then one of failed, cache or network.
     */
    private final LBMoreGameDataCenter.UpdateMoreGameXmlDataCallback recorder = new LBMoreGameDataCenter.UpdateMoreGameXmlDataCallback() {
        public void onStarted() {
            events.add("started");
        }

        public void onFailed(String errorMsg) {
            events.add("failed");
        }

        public void onCompleted(LBMoreGameData moreGameData, boolean fromCache) {
            events.add(fromCache ? "cache" : "network");
        }
    };

    /** The program's start (init, update); waits until the update has finished. */
    private LBMoreGameData start() {
        LBMoreGame.init(activity, layout, ME, LBMoreGame.Platform.GooglePlay, "XIAOMI");
        // Removed before adding, so repeated starts do not register it twice and double the
        // events.
        LBMoreGameDataCenter.getInstance().removeUpdateMoreGameXmlCallback(recorder);
        LBMoreGameDataCenter.getInstance().addUpdateMoreGameXmlCallback(recorder);
        events.clear();
        LBMoreGame.updateData();
        // Two events means started plus exactly one outcome.
        StubServer.idleUntil(() -> events.size() > 1, 5000);
        return LBMoreGameDataCenter.getInstance().getCurrentMoreGameData();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static String ids(List<? extends LBMoreGameData.AppInfo> apps) {
        List<String> ids = new ArrayList<>();
        for (LBMoreGameData.AppInfo app : apps)
            ids.add(app.getAppID());
        return ids.toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Shows the dialog, with the download service's binder registered as the host does. */
    private ListView showDialog() {
        // Must be registered before the dialog binds to the download service.
        DownloadServiceHost.register(activity);
        LBMoreGame.showMoreGameDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lbmoregame_dialog_listview);
    }

    private static LBMoreGameDownloadButton button(View row, int col) {
        return ((LBMoreGameListRowView) row).getChildAt(col).findViewById(R.id.lbmoregame_view_app_download);
    }

    private int shortcutBroadcasts(String action) {
        int n = 0;
        // Counts only broadcasts with the given launcher action for the Cake Shop shortcut.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents())
            if (intent.getAction().equals("com.android.launcher.action." + action)
                    && "Cake Shop".equals(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)))
                n++;
        return n;
    }

    /** The XML is fetched and parsed, this app's own entries removed; a start without the server reads the cache. */
    @Test
    public void xmlFetchedParsedAndCached() throws Exception {
        LBMoreGameData data = start();
        assertEquals("[started, network]", events.toString());
        // Timeout 0, since the request has already been made.
        String query = StubServer.awaitRequest("/MoreGame/get.jsp", 0).query;
        // devicetype and appid lead the query; store and version sit in the middle.
        assertTrue(query, query.startsWith("devicetype=GooglePlay&appid=" + ME + "&") && query.contains("&store=XIAOMI&version=2&"));
        // XML order with ME's own entry removed.
        assertEquals("[" + CAKE + ", " + SUSHI + ", " + PIZZA + "]", ids(data.getAppInfoList()));
        assertEquals("[" + PIZZA + "]", ids(data.getBannerInfoList()));
        assertEquals("[" + CAKE + "]", ids(data.getShortcutInfoList()));
        assertEquals(2, data.getNotificationInfoList().size());
        assertTrue(data.getAppInfoByAppId(PIZZA).isUrlIsApk());

        // Stopping the server forces the cache path. finally restarts it so the rest of the class
        // keeps a server.
        StubServer.stop();
        try {
            newProcess();
            data = start();
        } finally {
            StubServer.start();
        }
        assertEquals("[started, cache]", events.toString());
        assertEquals("[" + CAKE + ", " + SUSHI + ", " + PIZZA + "]", ids(data.getAppInfoList()));
    }

    /** Installed apps go last; the notification shown is the next one whose app is not installed; pause hides it. */
    @Test
    public void installedAppsLastAndNotificationSkipsThem() {
        // Installed before start, so the sort already sees it.
        install(SUSHI);
        LBMoreGameData data = start();
        assertEquals("[" + CAKE + ", " + PIZZA + ", " + SUSHI + "]", ids(data.getAppInfoList()));
        AlertDialog notification = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notification.isShowing());
        assertEquals("Pizza Maker", shadowOf(notification).getTitle());
        assertEquals("Bake pizzas with us!", shadowOf(notification).getMessage());
        // Pausing hides the notification. The resume clears the paused state again.
        LBMoreGame.onPause();
        assertFalse(notification.isShowing());
        LBMoreGame.onResume();
    }

    /** Banner row, one row per app; Get / Download / Open; Download starts the download, then Install. */
    @Test
    public void dialogRowsAndDownloadButtons() {
        install(SUSHI);
        start();
        ListView list = showDialog();
        // Two rows before the apps (row 0 holds the banner), then one row per app in portrait.
        assertEquals(2 + 3, list.getAdapter().getCount());
        // All five rows are laid out, so child index equals adapter position.
        assertEquals(5, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.lbmoregame_view_banner_scrollview).getVisibility());
        assertEquals(ButtonStatus.Get, button(list.getChildAt(2), 0).getStatus());
        LBMoreGameDownloadButton pizza = button(list.getChildAt(3), 0);
        assertEquals(ButtonStatus.Download, pizza.getStatus());
        assertEquals(ButtonStatus.Open, button(list.getChildAt(4), 0).getStatus());

        // A down and an up at (1,1), a tap inside the button.
        pizza.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pizza.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(ButtonStatus.Downloading, pizza.getStatus());
        StubServer.awaitRequest("/apk/pizzamaker.apk", 5000);
        // Progress is posted with delays, so the looper clock is advanced inside the polling.
        StubServer.idleUntil(() -> {
            idleFor(200);
            return pizza.getStatus() == ButtonStatus.Install;
        }, 5000);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved under /apk/ named by the package id, not by the URL's file name.
        assertTrue(install.getData().getPath().endsWith("/apk/" + PIZZA + ".apk"));
    }

    /** In landscape (the game activity's requested orientation) two apps a row. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeTwoAppsARow() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        start();
        ListView list = showDialog();
        // Three apps at two a row make two rows: 2 + 2.
        assertEquals(2 + 2, list.getAdapter().getCount());
        // Rows are built straight from the adapter.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(ButtonStatus.Get, button(row, 0).getStatus());
        assertEquals(ButtonStatus.Get, button(row, 1).getStatus());
        row = list.getAdapter().getView(3, null, list);
        assertEquals(ButtonStatus.Download, button(row, 0).getStatus());
        // The last row holds the odd third app alone.
        assertEquals(1, ((LBMoreGameListRowView) row).getChildCount());
    }

    /** The floating button sits on the game layout and shows the apps' icons in turn. */
    @Test
    public void floatingButtonCyclesIcons() {
        start();
        LBMoreGame.showMoreGameButton();
        LBMoreGameButton button = LBMoreGameButton.getInstance();
        assertSame(layout, button.getParent());
        ImageButton image = button.findViewById(R.id.lbmoregame_button_image);
        // The icon widths identify the app shown; the fourth value checks the cycle wraps.
        for (int width : new int[] {8, 9, 10, 8}) { // cake, sushi, pizza icons, then again
            StubServer.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width, 5000);
            // Moves the clock 5 s on before waiting for the next icon.
            idleFor(5000);
        }
        LBMoreGame.onPause();
        assertNull(button.getParent());
        LBMoreGame.onResume();
        assertSame(layout, button.getParent());
        LBMoreGame.hideMoreGameButton();
        assertNull(button.getParent());
    }

    /** The launcher shortcut is created once, and removed once its app is installed. */
    @Test
    public void shortcutCreatedOnceRemovedWhenInstalled() throws Exception {
        start();
        // The shortcut broadcast arrives asynchronously, so poll for it.
        StubServer.idleUntil(() -> shortcutBroadcasts("INSTALL_SHORTCUT") == 1, 5000);
        // A second start must not create the shortcut again.
        start();
        assertEquals(1, shortcutBroadcasts("INSTALL_SHORTCUT"));
        install(CAKE);
        // After the install, a fresh start removes the shortcut and must not re-create it.
        newProcess();
        start();
        assertEquals(1, shortcutBroadcasts("UNINSTALL_SHORTCUT"));
        assertEquals(1, shortcutBroadcasts("INSTALL_SHORTCUT"));
    }

    /** Without data the dialog is the default URL. */
    @Test
    public void noDataOpensDefaultUrl() {
        LBMoreGame.showMoreGameDialog();
        // With no data, a market search is opened instead of a dialog.
        assertEquals("market://search?q=sampledev&c=apps", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** LBMOREGAME_VERSION below 2 shows the error message and does not update. */
    @Test
    public void oldMoreGameVersionShowsError() {
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(ME).applicationInfo.metaData;
        // Below the required version 2. finally restores it so the meta-data matches the manifest
        // again.
        metaData.putInt("LBMOREGAME_VERSION", 1);
        try {
            LBMoreGameDataCenter.getInstance().addUpdateMoreGameXmlCallback(recorder);
            LBMoreGame.updateData();
        } finally {
            metaData.putInt("LBMOREGAME_VERSION", 2);
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误", shadowOf(alert).getTitle());
        assertEquals("请在AndroidManifest.xml中使用新的MoreGame配置!", shadowOf(alert).getMessage());
        // No update is started, so the recorder never hears started.
        assertTrue(events.isEmpty());
    }
}
