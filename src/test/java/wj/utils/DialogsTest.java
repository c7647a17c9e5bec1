package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvabex.AppActivity;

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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;
import wj.utils.base.R;

/** Product price, gift code, rate prompt and award page, each started by the game's action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWJUtils.class)
public class DialogsTest {
	/**
	 * The parts are separated by "|". The test checks the message (the second part) and the URL
	 * (the third part).
	 */
	private static final String RATE = "Rate us|Like the game?|https://rate.example/app";
	private AppActivity activity;

	/**
	 * A class rule keeps the server running for the whole class. giftCode stops it and starts it
	 * again.
	 */
	@ClassRule
	public static final ExternalResource SERVER = StubServer.classRule();

	@Before
	public void setUp() {
		// The callback list is static and lives across tests, so it is cleared to keep earlier
		// tests' callbacks from counting.
		ShadowWJUtils.callbacks.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		// This runs every task due now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void act(int what, String param) {
		WJUtils.cpp_actionvoid(what, param);
		idle();
	}

	/** The loading tip (action 9, gone after action 10); it may show before or after the answer's alert. */
	private static ProgressDialog tip(List<Dialog> shown) {
		// This expects at least two entries. When the first is not the tip, the second has to be.
		return (ProgressDialog) (shown.get(0) instanceof ProgressDialog ? shown.get(0) : shown.get(1));
	}

	/** Types the code into the open gift-code dialog, confirms, and answers the alert's message. */
	private String redeem(String code) {
		act(8, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WJGiftCode input = dialog.findViewById(R.id.verificationInput);
		View ok = dialog.findViewById(R.id.btnVerificationConfirm);
		// The button is enabled only by the full code. The same code without its first character
		// disables it again.
		assertFalse(ok.isEnabled());
		input.setText(code);
		assertTrue(ok.isEnabled());
		input.setText(code.substring(1));
		assertFalse(ok.isEnabled());
		input.setText(code);
		// Only dialogs opened by this click count. The gift-code dialog and any earlier dialogs
		// come before index n.
		int n = ShadowDialog.getShownDialogs().size();
		ok.performClick();
		List<Dialog> shown = new ArrayList<>();
		StubServer.idleUntil(() -> {
			shown.clear();
			// The list is rebuilt on every poll because dialogs can keep appearing between polls.
			shown.addAll(ShadowDialog.getShownDialogs().subList(n, ShadowDialog.getShownDialogs().size()));
			// The wait goes on until the tip and the alert have both appeared and the tip has
			// closed again.
			return shown.size() == 2 && !tip(shown).isShowing();
		}, 5000);
		ProgressDialog tip = tip(shown);
		assertEquals(activity.getString(R.string.gift_code_in_progress), shadowOf(tip).getMessage());
		// The alert is whichever of the two dialogs is not the tip.
		AlertDialog alert = (AlertDialog) (shown.get(0) == tip ? shown.get(1) : shown.get(0));
		return shadowOf(alert).getMessage().toString();
	}

	/** A listed code is redeemed once (callback 61), then used; unknown is invalid; no server is a network failure. */
	@Test
	public void giftCode() {
		assertEquals(activity.getString(R.string.gift_code_unlock_functionality), redeem("CHEF2024"));
		assertTrue(ShadowWJUtils.callbacks.contains("61:0:CHEF2024"));
		// The order matters: redeeming the same code a second time must report it as used.
		assertEquals(activity.getString(R.string.gift_code_used), redeem("CHEF2024"));
		assertEquals(activity.getString(R.string.gift_code_invalid), redeem("NOTACODE"));
		// With the server stopped the request cannot connect, which gives the network-failure
		// answer. The finally block restarts the server for the remaining tests.
		StubServer.stop();
		try {
			assertEquals(activity.getString(R.string.gift_code_network_failure), redeem("GIFTCODE"));
		} finally {
			StubServer.start();
		}
	}

	/** One start of the game (action 6); answers the rate prompt it shows, or null. */
	private AlertDialog use() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		act(6, RATE);
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		// Only a new alert that is showing counts as a prompt, so an older alert left from an
		// earlier use is ignored.
		return after != before && after.isShowing() ? after : null;
	}

	/** Sets the rate prompt's base day, as WJRate stores it. */
	private static void baseDay(String date) {
		WJUtils.writeSharedPreferences("rateBaseUsesDay" + WJUtils.getThisAppVersionName(), date);
	}

	private static void dayBack() {
		// A date this far back counts as more than a day ago.
		baseDay("2000-01-01 00:00:00");
	}

	private static void minutesBack(int minutes) {
		// The L keeps minutes * 60000 in long arithmetic. Thirty minutes is less than a day, so no
		// prompt should follow.
		baseDay(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L)));
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Asks after 3 uses and 1 day; later resets the count and the day; rate now opens the URL; no thanks stops it. */
	@Test
	public void ratePrompt() {
		assertNull(use());
		assertNull(use());
		assertNull(use());
		dayBack();
		AlertDialog prompt = use();
		assertEquals("Like the game?", shadowOf(prompt).getMessage().toString());
		// "Later" resets both the use count and the base day, so three more uses and another day
		// back are needed.
		click(prompt, AlertDialog.BUTTON_NEUTRAL);
		minutesBack(30);
		assertNull(use());
		assertNull(use());
		assertNull(use());
		dayBack();
		click(use(), AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://rate.example/app", intent.getDataString());
		// After the player rates, no further use shows the prompt.
		assertNull(use());

		// Clearing this preferences file resets the stored prompt state, so counting starts again.
		activity.getSharedPreferences("wjutils_userdatas", 0).edit().clear().commit();
		use();
		use();
		dayBack();
		// "No thanks" stops the prompt, even after another day back.
		click(use(), AlertDialog.BUTTON_NEGATIVE);
		dayBack();
		assertNull(use());
	}

	/** The award page shows its title, loads the URL after 1 s; back closes it with callback 62. */
	@Test
	public void awardPage() {
		act(14, "https://www.sampledev.example/award.html|Awards");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WJAwardDialog);
		assertEquals("Awards", ((TextView) dialog.findViewById(R.id.textAwardTitle)).getText().toString());
		// The page is loaded 1 s after the dialog opens, so the clock is moved forward 1 s first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WebView webView = dialog.findViewById(R.id.webViewAward);
		assertEquals("https://www.sampledev.example/award.html", shadowOf(webView).getLastLoadedUrl());
		ShadowWJUtils.callbacks.clear();
		dialog.findViewById(R.id.btnAwardBack).performClick();
		assertFalse(dialog.isShowing());
		// The entry reads msgType 62, type 0, and the action number 14 as its param.
		assertEquals("[62:0:14]", ShadowWJUtils.callbacks.toString());
	}

	/** Return 1 is the price without currency sign, "" when unknown; a synced copy in files/ wins. */
	@Test
	public void productPrice() throws Exception {
		Field utils = XmlUtils.class.getDeclaredField("utils"); // singleton holding an earlier test's context
		utils.setAccessible(true);
		utils.set(null, null);
		// The price comes back without its currency sign: "$0.99" in the file gives "0.99".
		assertEquals("12.00", WJUtils.cpp_actionretstring(1, "com.fenvabex.cheffrance.unlockall"));
		assertEquals("", WJUtils.cpp_actionretstring(1, "com.fenvabex.cheffrance.none"));
		File synced = new File(activity.getFilesDir(), "store/productInfo.plist");
		// The store folder has to exist before the file can be written into it.
		synced.getParentFile().mkdirs();
		String plist = new String(activity.getAssets().open("store/productInfo.plist").readAllBytes(), "UTF-8");
		Files.write(synced.toPath(), plist.replace("¥6.00", "$0.99").getBytes("UTF-8"));
		try {
			assertEquals("0.99", WJUtils.cpp_actionretstring(1, "com.fenvabex.cheffrance.removeads"));
		} finally {
			// The file is deleted in finally so later tests read the price from the asset again.
			synced.delete();
		}
	}
}
