package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.AppActivity;
import com.fenvabex.sdk.promo.LBPromo;
import com.fenvabex.sdk.promo.inter.DownloadServiceHost;
import com.fenvabex.sdk.promo.inter.LBInterDialog;
import com.utils.xiaomi.MiWelcomeActivity;
import com.xiaomi.ad.common.pojo.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;
import wj.utils.ShadowWJUtils;
import wj.utils.WJUtils;

/**
 * The start command (README): runs the program's start-up chain under Robolectric with the stand-in
 * server running, plays a few of the game's calls, and prints what it saw. It asserts nothing; only
 * the Maven profile "start" runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWJUtils.class, qualifiers = "land")
public class StartCommand {

    @Test
    public void start() {
        // The server starts before run so start-up requests have something to answer them. The
        // finally block stops it even when run fails, for example when the idleUntil calls below
        // time out.
        StubServer.start();
        try {
            run();
        } finally {
            StubServer.stop();
        }
    }

    private void run() {
        DownloadServiceHost.register(RuntimeEnvironment.getApplication());
        say("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() takes the activity through create, start and resume. The "land" qualifier in
        // @Config gives the landscape orientation that the next line reports.
        MiWelcomeActivity welcome = Robolectric.buildActivity(MiWelcomeActivity.class).setup().get();
        say("activity: " + welcome.getClass().getName() + ", landscape "
                + (welcome.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        // Posted work runs only when the main looper is idled. idleFor also moves the clock ahead,
        // so delayed tasks that fall due within 500 ms run too.
        idleFor(500);
        say("splash ad: " + describe(welcome.findViewById(com.utils.xiaomi.R.id.fm_splash_container), ""));
        // Moving 3 s ahead lets delayed work run before the check for the next activity, such as a
        // splash ad that goes away DISMISS_MS after presenting.
        idleFor(3000);
        // getNextStartedActivity takes the intent off the queue. Null means the welcome screen
        // started nothing, and the run ends there.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        say("welcome finished: " + welcome.isFinishing() + ", next: " + (next == null ? null : next.getComponent().getClassName()));
        if (next == null) {
            return;
        }
        // The game activity is built from the intent the welcome screen sent, so it gets that
        // intent's extras.
        Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        say("activity: " + game.getClass().getName());
        idleFor(100);
        say("game layout:\n" + describe(((AppActivity) game).getLayout(), "  "));
        try {
            // A timeout here only prints a line and does not fail the run. idleUntil reports a
            // timeout as an AssertionError, which is caught.
            StubServer.idleUntil(() -> StubServer.requests().stream().anyMatch(r -> r.path.startsWith("/user/"))
                    && StubServer.requests().stream().anyMatch(r -> r.path.contains("MoreGame")), 15000);
        } catch (AssertionError e) {
            say("start-up round trips not all seen: " + e.getMessage());
        }
        idleFor(3000);
        say("game layout after the splash:\n" + describe(((AppActivity) game).getLayout(), "  "));
        say("Mi float ad on the window: " + (game.getWindow().getDecorView().findViewWithTag(AdType.AD_FLOAT_AD) != null));
        say("the game asks: network " + WJUtils.cpp_actionretstring(52, "")
                + ", device id " + WJUtils.cpp_actionretstring(105, "")
                + ", price of com.fenvabex.cheffrance.unlockall " + WJUtils.cpp_actionretstring(1, "com.fenvabex.cheffrance.unlockall"));
        WJUtils.cpp_actionvoid(12, "a,-2,-1,0,0");
        idleFor(100);
        WJUtils.cpp_actionvoid(12, "a,-2,-1,0,0");
        idleFor(100);
        say("the game shows the banner: shown " + WJUtils.cpp_actionretstring(36, "")
                + "\n" + describe(((AppActivity) game).getLayout(), "  "));
        WJUtils.cpp_actionvoid(11, "com.fenvabex.cheffrance.unlockall");
        idleFor(100);
        WJUtils.cpp_actionvoid(11, "com.fenvabex.cheffrance.unlockall");
        idleFor(100);
        // This timeout and the one at the dialog check are not caught, so either one ends the run.
        // Each poll idles 100 ms so posted and delayed work keeps running.
        StubServer.idleUntil(() -> {
            idleFor(100);
            return LBPromo.getInstance().hasInterstitial();
        }, 10000);
        WJUtils.cpp_actionvoid(31, "");
        StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LBInterDialog, 5000);
        say("the game asks for an interstitial: " + ShadowDialog.getLatestDialog().getClass().getName());
        StringBuilder dialogs = new StringBuilder();
        // getShownDialogs also lists dialogs that have since closed, which is why each one is
        // marked.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            dialogs.append(' ').append(d.getClass().getSimpleName()).append(d.isShowing() ? "" : " (closed)");
        }
        say("dialogs shown:" + dialogs);
        say("requests the server received:");
        for (StubServer.Request r : StubServer.requests()) {
            say("  " + r);
        }
        say("calls to the game: " + ShadowWJUtils.callbacks);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The tree is written depth first, two more spaces per level. A visible view gets no suffix.
     */
    private static String describe(View view, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getTag() != null) {
            sb.append(" tag=").append(view.getTag());
        }
        if (view instanceof TextView) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append('\n').append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return sb.toString();
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
