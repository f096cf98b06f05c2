/*
 * Drives the entry points the native game calls on MainActivity and MatchService against each
 * edition and checks what the player would see: dialogs, started store intents, whether the
 * activity finishes, and the lines reported back to the game. Every test first launches an edition
 * through JobTestBase.launch, which ends any earlier run, so the static calls act on a live
 * activity. The overridden seed gives T store and Google lite newer versions, which is what sends
 * those editions into the update path while the plain edition passes its version check.
 */
package com.syverix.slimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.slimes.google.lite.SlimesGoogleLiteActivity;
import com.syverix.slimes.tstore.SlimesTStoreActivity;
import com.syverix.slimeslite.SlimesTStoreLiteActivity;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUMatchConnectingDialog;
import com.syverix.withus.ui.WUProfileEditPage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host activity's jobs, run from the static entry points the native game calls.
 */
public class HostJobsTest extends JobTestBase {

	/** The shipped seed with the newest versions per dist type: T store and Google lite have updates. */
	@Override
	protected String seed() throws Exception {
		// The base seed is parsed and only two dist types are raised: TSTORE-UNLIMITED goes to
		// 1.0.1 against the app's 1.0, so it is offered an update, while UNLIMITED keeps its
		// seeded entry.
		JSONObject seed = new JSONObject(super.seed());
		seed.getJSONObject("versions").put("TSTORE-UNLIMITED", "1.0.1").put("GOOGLE-LITE", "2.0");
		return seed.toString();
	}

	/**
	 * Waits, through await and its ten-second limit, until the latest dialog is a showing
	 * AlertDialog, then fails unless its message equals the expected text exactly.
	 */
	private AlertDialog awaitAlert(String message) {
		AlertDialog alert = awaitDialog(AlertDialog.class);
		assertEquals(message, shadowOf(alert).getMessage().toString());
		return alert;
	}

	/**
	 * The positive button's label is checked before it is clicked, and the looper is idled so the
	 * work posted by the click runs before the caller asserts.
	 */
	private void confirm(AlertDialog alert) {
		assertEquals(string(R.string.WITHUS_CONFIRM), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// --- launch ---

	@Test
	public void launchAnEdition() {
		launch(SlimesActivity.class);
		assertSame(activity, MainActivity.sInstance);
		assertTrue(activity.findViewById(R.id.slimes_surfaceview).isShown());
		// These values come from the launched edition, read back through the WITHUS singleton that
		// the launch initialised.
		assertEquals("10000", WUInternal.instance().getAppId());
		assertEquals("1.0", WUInternal.instance().getAppVersion());
		assertEquals("UNLIMITED", WUInternal.instance().getAppDistType());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void editionsDiffer() {
		// Each row holds an edition class, its expected dist type, whether it is lite, and whether
		// the legal grade is shown.
		Object[][] table = {
				{ SlimesGoogleLiteActivity.class, "GOOGLE-LITE", true, false },
				{ SlimesTStoreActivity.class, "TSTORE-UNLIMITED", false, true },
				{ SlimesTStoreLiteActivity.class, "TSTORE-LITE", true, true } };
		// Every launch in the loop ends the previous activity first, so each row checks values set
		// by a fresh restart rather than values left over from the last one.
		launch(SlimesActivity.class);
		for (Object[] row : table) {
			@SuppressWarnings("unchecked")
			Class<? extends MainActivity> edition = (Class<? extends MainActivity>) row[0];
			launch(edition);
			assertEquals(row[1], WUInternal.instance().getAppDistType());
			assertEquals(row[2], MainActivity.SlimesIsLiteVersion());
			assertEquals(row[3], MatchService.WUIsDisplayLegalGrade());
		}
	}

	// --- licence check ---

	@Test
	public void licenceCheck() {
		launch(SlimesActivity.class);
		MainActivity.SlimesCheckValidPackage();
		awaitNative("onSuccessPackageCheck()");
		// With no checker in this edition, success is reported straight away and no status dialog
		// is ever shown.
		assertNull("no status dialog without a checker", latestDialog());
	}

	@Test
	public void tStoreLicenceStaysRefused() {
		launch(SlimesTStoreActivity.class);
		MainActivity.SlimesCheckValidPackage();
		idle();
		// The T store edition instead shows the init dialog with the app name and a package-check
		// message while the check runs.
		Dialog status = awaitDialog(SlimesInitDialog.class);
		assertEquals(string(R.string.APPLICATION_NAME), text(status, R.id.slimes_caption));
		assertEquals(string(R.string.APPLICATION_CHECK_PACKAGE), text(status, R.id.slimes_message));
		// the check starts after 1 s; the ARM service cannot be bound, so the licence is refused
		confirm(awaitAlert(string(R.string.APPLICATION_INVALID_PACKAGE)));
		assertTrue(activity.isFinishing());
		// A refused licence finishes the game after the alert is confirmed and never reports
		// success.
		assertEquals(0, count("onSuccessPackageCheck()"));
	}

	// --- version check and update ---

	@Test
	public void versionCheck() {
		launch(SlimesActivity.class);
		MainActivity.SlimesCheckValidVersion();
		awaitNative("onSuccessVersionCheck()");
		// The first dialog shown in this test is the checking dialog; it must be closed once
		// success is reported.
		Dialog checking = ShadowDialog.getShownDialogs().get(0);
		assertEquals(string(R.string.APPLICATION_CHECK_VERSION), text(checking, R.id.wu_message));
		assertFalse("closed", checking.isShowing());
	}

	@Test
	public void update() {
		launch(SlimesTStoreActivity.class);
		MainActivity.SlimesCheckValidVersion();
		confirm(awaitAlert(string(R.string.APPLICATION_PREPARED_UPDATE)));
		// Confirming the update opens the T store product page for this edition and finishes the
		// game without reporting a successful check.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("tstore://PRODUCT_VIEW/" + SlimesTStoreActivity.PRODUCT_ID + "/0", store.getDataString());
		assertTrue(activity.isFinishing());
		assertEquals(0, count("onSuccessVersionCheck()"));
	}

	@Test
	public void updateWithoutUpdaterKeepsTheGameOpen() {
		launch(SlimesGoogleLiteActivity.class);
		MainActivity.SlimesCheckValidVersion();
		confirm(awaitAlert(string(R.string.APPLICATION_PREPARED_UPDATE)));
		// Google lite has an update but no store target, so confirming starts nothing and the game
		// stays open, still unreported.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals(0, count("onSuccessVersionCheck()"));
	}

	@Test
	public void versionCheckCanceled() throws Exception {
		// a server that takes the request and never answers
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 lets the OS choose a free port; the socket accepts connections with a backlog
			// of one but never reads or replies, so the request hangs until it is canceled.
			System.setProperty("withus.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/withus");
			launch(SlimesTStoreActivity.class);
			MainActivity.SlimesCheckValidVersion();
			WUMatchConnectingDialog dialog = awaitDialog(WUMatchConnectingDialog.class);
			// Cancelling reports success once, so the game continues as if the check had passed.
			click(dialog, R.id.wu_cancel);
			assertFalse(dialog.isShowing());
			assertEquals(1, count("onSuccessVersionCheck()"));
			MainActivity.SlimesCheckValidVersion();
			awaitDialog(WUMatchConnectingDialog.class).onBackPressed(); // the back key cancels too
			assertEquals(2, count("onSuccessVersionCheck()"));
			MainActivity.SlimesCheckValidVersion();
			click(awaitDialog(WUMatchConnectingDialog.class), R.id.wu_cancel);
			// Three cancels, by button, back key and button again, give exactly three reports, one
			// per check.
			assertEquals("shown again", 3, count("onSuccessVersionCheck()"));
		}
		// Once the socket closes, the aborted requests fail; 300 ms of real time is allowed for
		// that before confirming that no fourth report arrives.
		final long later = System.currentTimeMillis() + 300;
		await("the aborted request to end", () -> System.currentTimeMillis() > later);
		assertEquals("a canceled check stays silent", 3, count("onSuccessVersionCheck()"));
	}

	@Test
	public void aServerThatNeverAnswersTimesOut() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("withus.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/withus");
			launch(SlimesTStoreActivity.class);
			MainActivity.SlimesCheckValidVersion();
			// The main looper's clock is moved 21 s ahead so the waiting check gives up without a
			// real wait.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
			awaitNative("onSuccessVersionCheck()"); // a failed check lets the game go on
		}
	}

	@Test
	public void failedVersionCheckLetsTheGameGoOn() {
		launch(SlimesTStoreActivity.class);
		// With the server stopped, the request fails instead of hanging, and the failure is
		// reported as success.
		server.stop();
		MainActivity.SlimesCheckValidVersion();
		awaitNative("onSuccessVersionCheck()");
		// The connecting dialog was the last one shown and must already be closed.
		assertTrue(latestDialog() instanceof WUMatchConnectingDialog);
		assertFalse(latestDialog().isShowing());
	}

	// --- help ---

	@Test
	public void help() throws Exception {
		launch(SlimesActivity.class);
		// Entries and modes are paired by index, and each opens the help page for its mode.
		Runnable[] entries = { MainActivity::SlimesHelpStage, MainActivity::SlimesHelpChallenge, MainActivity::SlimesHelpMatch };
		String[] modes = { "stage", "challenge", "match" };
		for (int i = 0; i < modes.length; i++) {
			entries[i].run();
			SlimesHelpDialog help = awaitDialog(SlimesHelpDialog.class);
			WebView page = help.findViewById(R.id.help_webview);
			assertEquals("file:///android_asset/help/" + modes[i] + ".html", shadowOf(page).getLastLoadedUrl());
			// Opening the asset throws if the page is missing, so this proves the loaded URL
			// points to a real file.
			activity.getAssets().open("help/" + modes[i] + ".html").close();
			click(help, R.id.icon_back);
			// The back icon must close the help dialog before the next mode opens its own.
			assertFalse(help.isShowing());
		}
	}

	// --- full version ---

	@Test
	public void getTheFullVersion() {
		launch(SlimesGoogleLiteActivity.class);
		MainActivity.SlimesGetLiteVersion();
		idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Google lite sends the player to the market page of the full Google edition and finishes.
		assertEquals("market://details?id=com.syverix.slimes.google", market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullVersionFromEachEdition() {
		launch(SlimesTStoreLiteActivity.class);
		MainActivity.SlimesGetLiteVersion();
		idle();
		assertEquals("tstore://PRODUCT_VIEW/" + SlimesTStoreLiteActivity.PRODUCT_FULL_VERSION_ID + "/0",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
		// Full editions have nothing to upgrade to, so the call starts nothing and leaves the game
		// running.
		for (Class<? extends MainActivity> full : java.util.Arrays.asList(SlimesActivity.class, SlimesTStoreActivity.class)) {
			launch(full);
			MainActivity.SlimesGetLiteVersion();
			idle();
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertFalse(activity.isFinishing());
		}
	}

	// --- environment queries ---

	@Test
	public void environmentQueries() {
		// The default locale is saved and restored in finally, so the Korean default set below
		// cannot leak into later tests.
		Locale locale = Locale.getDefault();
		try {
			launch(SlimesActivity.class);
			assertEquals(activity.getApplicationInfo().dataDir, MainActivity.SlimesGetDataPath());
			assertEquals("1.0", MainActivity.SlimesGetVersion());
			assertFalse(MainActivity.SlimesIsLiteVersion());
			assertFalse(MatchService.WUIsDisplayLegalGrade());
			assertEquals(activity.getFileStreamPath("wu_local_photo.png").getPath(), MatchService.WUMatchGetLocalPhoto());
			Locale.setDefault(Locale.ENGLISH);
			assertFalse(MatchService.WUIsKoreanLanguage());
			Locale.setDefault(Locale.KOREA);
			assertTrue(MatchService.WUIsKoreanLanguage());
		} finally {
			Locale.setDefault(locale);
		}
	}

	// --- quit ---

	@Test
	public void quit() {
		launch(SlimesActivity.class);
		MatchService.WUQuitApplication();
		assertTrue(activity.isFinishing());
		// The finished activity is destroyed here, and controller is cleared so the base class's
		// teardown does not destroy it a second time.
		controller.pause().stop().destroy();
		controller = null;
		assertNull("WITHUS uninitialized", WUInternal.instance());
		// A visibility broadcast sent after destroy must reach no receiver, which shows the
		// receiver was unregistered with the activity.
		activity.getApplication().sendBroadcast(new Intent("com.syverix.withus.WITHUS_DASHBOARD_VISIBILITY")
				.putExtra("com.syverix.withus.VISIBILITY", View.VISIBLE));
		idle();
		assertEquals("receiver unregistered", 0, count("onWUPause()"));
	}

	// --- pause behind the dashboard ---

	@Test
	public void pauseBehindTheDashboard() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		// Opening the dashboard pauses the game, and closing it resumes the game.
		awaitNative("onWUPause()");
		WUDashboardDialog.close();
		awaitNative("onWUResume()");
	}

	@Test
	public void visibilityOtherThanVisibleOrGoneChangesNothing() {
		launch(SlimesActivity.class);
		Intent intent = new Intent("com.syverix.withus.WITHUS_DASHBOARD_VISIBILITY");
		// One broadcast carries no visibility extra and the other carries INVISIBLE; neither
		// pauses nor resumes the game.
		activity.sendBroadcast(intent);
		activity.sendBroadcast(new Intent(intent).putExtra("com.syverix.withus.VISIBILITY", View.INVISIBLE));
		idle();
		assertEquals(0, count("onWUPause()") + count("onWUResume()"));
	}

	// --- activity results ---

	@Test
	public void activityResultReachesTheDashboardOnlyWhileVisible() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		Dialog dashboard = awaitDialog(WUDashboardDialog.class);
		click(dashboard, R.id.wu_profile_edit);
		click(dashboard, R.id.wu_button_photo);
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
		Intent picked = new Intent().setData(Uri.parse("content://media/1"));

		// While the profile page is open, the picked image is passed to the dashboard, which
		// answers by starting a crop.
		activity.onActivityResult(WUProfileEditPage.ACTIVITY_RESULT_GET_MEDIA, Activity.RESULT_OK, picked);
		assertEquals("com.android.camera.action.CROP", shadowOf(activity).getNextStartedActivity().getAction());

		WUDashboardDialog.close();
		idle();
		// After the dashboard closes, the same result is dropped and nothing is started.
		activity.onActivityResult(WUProfileEditPage.ACTIVITY_RESULT_GET_MEDIA, Activity.RESULT_OK, picked);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
