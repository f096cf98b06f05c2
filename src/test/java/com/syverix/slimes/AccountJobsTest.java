/*
 * Drives the account features through MatchService calls and the dialogs they open under
 * Robolectric, against a test server whose in-memory store the tests read and edit while holding
 * its lock. Each test launches SlimesActivity, acts through the stored preference, dialog clicks
 * or MatchService, then waits for a toast, dialog or native report. It then checks both sides: the
 * client's login flag and stored credentials, and the server's sessions, players and scores. Tests
 * that change the default locale or the facebook.user system property depend on the @After method
 * to put them back.
 */
package com.syverix.slimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUPreference;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUGateDialog;
import com.syverix.withus.ui.WULoginDialog;
import com.syverix.withus.ui.WUNotiDialog;
import com.syverix.withus.ui.WUProgressDialog;
import com.syverix.withus.ui.WUSignupDialog;
import com.syverix.withus.ui.WUWebDialog;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import withus.server.WithUsServer;

/** Account jobs, the challenge score, notifications and progress, with the rules they rest on. */
public class AccountJobsTest extends JobTestBase {
	/**
	 * Default locale captured before each test, so that termsAndKoreanOnlyPrivacy switching to
	 * Korea does not leak into later tests.
	 */
	private Locale mLocale;

	@Before
	public void keepLocale() {
		mLocale = Locale.getDefault();
	}

	/** The gate, login, signup and web dialogs are singletons until dismissed: leave none open. */
	@After
	public void restoreSettings() {
		// The challenge tests set facebook.user as "id:name". Clearing it leaves later tests with
		// no Facebook user.
		System.clearProperty("facebook.user");
		Locale.setDefault(mLocale);
	}

	@Test
	public void autoLogin() {
		launch(SlimesActivity.class);
		// Both an id and a password are stored, which is what lets WUTryLogin send a request;
		// autoLoginStaysSilentWithoutItsPreconditions covers the cases where it may not.
		pref().saveAccountInfo("alice", "alice123");
		MatchService.WUTryLogin();
		// The welcome toast uses the server's display name "Alice", not the typed id "alice".
		awaitNotification(string(R.string.WITHUS_WELCOME, "Alice"));
		// (the host's decodeFile leaves an empty file where the login looked for a cached photo)
		await("the local photo", () -> activity.getFileStreamPath("wu_local_photo.png").length() > 0);
		android.graphics.Bitmap photo = android.graphics.BitmapFactory.decodeFile(activity.getFileStreamPath("wu_local_photo.png").getPath());
		// Pixel (0,0) lies in a cut-away corner and so has alpha 0, while the centre stays fully
		// opaque at 255. This shows the saved photo had its corners rounded before it was written.
		assertEquals("a rounded corner", 0, android.graphics.Color.alpha(photo.getPixel(0, 0)));
		assertEquals(255, android.graphics.Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
		assertTrue("the game finds it", new java.io.File(MatchService.WUMatchGetLocalPhoto()).exists());
		assertTrue(WUInternal.instance().isLoggedIn());
		assertTrue(sessionOf(1));
		// The automatic login path must not report onWULoginCompleted to the native side.
		assertFalse(nativeReport().contains("onWULoginCompleted"));
	}

	@Test
	public void autoLoginStaysSilentWithoutItsPreconditions() {
		launch(SlimesActivity.class);
		// Only an id is stored and no password, so no login request may start.
		pref().saveAccountInfo("alice");
		MatchService.WUTryLogin();
		idle();
		assertFalse("no password stored: no request", WUAccountRequest.isLoginProcessing());
		pref().saveAccountInfo("alice", "alice123");
		// Both credentials are present now, but auto login is switched off, which again must send
		// nothing.
		pref().setAutoLogin(false);
		MatchService.WUTryLogin();
		idle();
		assertFalse("auto login off: no request", WUAccountRequest.isLoginProcessing());
		pref().setAutoLogin(true);
		// Auto login is on and a wrong password is stored, so a request does go out (checked just
		// below) and the server refuses it.
		pref().saveAccountInfo("alice", "wrong");
		MatchService.WUTryLogin();
		idle();
		assertTrue(WUAccountRequest.isLoginProcessing());
		// The processing flag clears once the refusal has been handled, and the checks below wait
		// for that.
		await("the refusal", () -> !WUAccountRequest.isLoginProcessing());
		idle();
		// A refused automatic login is silent: it shows no toast, unlike the manual refusal in the
		// next test, which shows the server's cause.
		assertEquals(null, notification());
		assertFalse(WUInternal.instance().isLoggedIn());
		assertFalse(sessionOf(1));
	}

	@Test
	public void logIn() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		// The game is told to pause while the dashboard covers it; logOut later waits for the
		// matching onWUResume().
		awaitNative("onWUPause()");
		assertEquals(string(R.string.WITHUS_WELCOME, "Alice"), notification());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
		assertEquals("alice", pref().getAccountUserId());
		// A manual login stores the password, unlike signUp, which leaves the stored password as
		// "".
		assertEquals("alice123", pref().getAccountPassword());
		assertTrue(WUInternal.instance().isLoggedIn());
		assertTrue(sessionOf(1));
	}

	@Test
	public void logInWithoutAPhoto() {
		launch(SlimesActivity.class);
		// Replaces player 1 with a copy whose photoName is empty. This runs under the store lock
		// because the server thread reads the same map.
		synchronized (server.store()) {
			WithUsServer.Player alice = server.store().player(1);
			WithUsServer.Player bare = new WithUsServer.Player() {
				@Override
				public String photoName() {
					return "";
				}
			};
			// Copies the identity fields so that logging in as alice still matches this record.
			bare.id = alice.id;
			bare.userId = alice.userId;
			bare.password = alice.password;
			bare.name = alice.name;
			server.store().players.put(1, bare);
		}
		openDashboardAs("alice", "alice123");
		launch(SlimesActivity.class); // logged out again; the sheet is open when the automatic login ends
		pref().saveAccountInfo("alice", "alice123");
		WULoginDialog login = loginDialog();
		MatchService.WUTryLogin();
		// Passes once the login dialog has closed and the dashboard is visible, so an empty photo
		// name must not stall the automatic login.
		await("the login", () -> !login.isShowing() && WUDashboardDialog.isVisible());
	}

	@Test
	public void logInRefusedShowsTheCauseAndClosingReturnsToTheGate() {
		launch(SlimesActivity.class);
		pref().saveAccountInfo("alice", "alice123");
		WULoginDialog login = loginDialog();
		// The login dialog is pre-filled with the saved id and password.
		assertEquals("alice", text(login, R.id.wu_edit_id));
		assertEquals("alice123", text(login, R.id.wu_edit_password));
		type(login, R.id.wu_edit_password, "nope");
		login.findViewById(R.id.wu_login).performClick();
		// The login button stays disabled while the request is pending and is enabled again after
		// the refusal.
		assertFalse(login.findViewById(R.id.wu_login).isEnabled());
		awaitNotification("Wrong id or password.");
		assertTrue(login.isShowing());
		assertTrue(login.findViewById(R.id.wu_login).isEnabled());
		assertFalse(WUInternal.instance().isLoggedIn());
		// A refused attempt with a different password leaves the stored password unchanged.
		assertEquals("alice123", pref().getAccountPassword());
		// Closing the login dialog returns to the gate, not to a dashboard.
		click(login, R.id.wu_close);
		assertTrue(awaitDialog(WUGateDialog.class).isShowing());
		assertFalse(WUDashboardDialog.isVisible());
	}

	@Test
	public void noNetwork() {
		launch(SlimesActivity.class);
		// The Robolectric shadow reports the mobile network as disconnected.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
						true, NetworkInfo.State.DISCONNECTED));
		pref().saveAccountInfo("alice", "alice123");
		MatchService.WUTryLogin();
		idle();
		// With no network, WUTryLogin sends no request at all.
		assertFalse(WUAccountRequest.isLoginProcessing());
		MatchService.WUOpenDashboard();
		awaitNotification(string(R.string.WITHUS_COULD_NOT_FIND_AVAILABLE_NEWORK_DEVICE));
		// Opening the dashboard shows only the no-network toast and no dialog, and the server gets
		// no session.
		assertEquals(null, latestDialog());
		assertFalse(sessionOf(1));
	}

	@Test
	public void cookiesSurviveARestart() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		// Closes the dashboard and restarts the activity. The client then reports being logged
		// out, but the earlier session cookie is still held in the cookie store.
		WUDashboardDialog.close();
		idle();
		launch(SlimesActivity.class);
		assertFalse(WUInternal.instance().isLoggedIn());
		// A one-element array lets the anonymous delegate hand its result to the await condition;
		// null means no answer has come yet.
		final String[] result = new String[1];
		new WUAccountRequest().updateIntroduction("Back again.", new WUJSONRequestDelegate() {
			public void onSuccess(JSONObject json) {
				result[0] = "ok";
			}

			public void onFailure(JSONObject json, String cause) {
				result[0] = cause;
			}
		});
		await("the update", () -> result[0] != null);
		// "ok" shows the server accepted this request with no new login, by way of the cookie kept
		// from before the restart.
		assertEquals("ok", result[0]);
		synchronized (server.store()) {
			assertEquals("Back again.", server.store().player(1).introduction);
		}
	}

	@Test
	public void signUp() {
		launch(SlimesActivity.class);
		WUSignupDialog signup = signupDialog();
		// The create button stays hidden until the agreement is clicked.
		assertEquals(View.GONE, signup.findViewById(R.id.wu_create).getVisibility());
		click(signup, R.id.wu_agree);
		assertEquals(View.VISIBLE, signup.findViewById(R.id.wu_create).getVisibility());
		fill(signup, "carol", "carol123", "carol123");
		// After signing up, the server's notice (id=1) appears before the welcome toast, and the
		// dashboard opens only once that notice is closed.
		WUNotiDialog notice = awaitDialog(WUNotiDialog.class);
		assertEquals(server.url() + "/notification/wu_notification_view.php?id=1", loaded(notice, R.id.wu_webview));
		click(notice, R.id.wu_close);
		// The signup welcome uses the typed id "carol", whereas the login welcome uses the display
		// name.
		awaitNotification(string(R.string.WITHUS_WELCOME_SIGNUP, "carol"));
		await("the dashboard", WUDashboardDialog::isVisible);
		assertFalse(signup.isShowing());
		synchronized (server.store()) {
			WithUsServer.Player carol = server.store().byUserId("carol");
			assertEquals("carol123", carol.password);
			// The sessions map holds player ids as values, so this shows the new player is logged
			// in on the server.
			assertTrue(server.store().sessions.containsValue(carol.id));
		}
		assertTrue(WUInternal.instance().isLoggedIn());
		assertEquals("carol", pref().getAccountUserId());
		// Signing up stores the id but an empty password.
		assertEquals("", pref().getAccountPassword());
	}

	@Test
	public void signUpRefusals() {
		launch(SlimesActivity.class);
		WUSignupDialog signup = signupDialog();
		click(signup, R.id.wu_agree);
		fill(signup, "carol", "carol123", "");
		// An empty confirmation field and then a mismatch are both caught on the client.
		awaitNotification(string(R.string.WITHUS_EMPTY_FIELD));
		fill(signup, "carol", "carol123", "carol124");
		awaitNotification(string(R.string.WITHUS_NOT_EQUAL_PASSWORD));
		// No progress dialog appeared, so neither of those two refusals reached the server.
		assertFalse(latestDialog() instanceof WUProgressDialog);
		fill(signup, "bob", "carol123", "carol123");
		// The id "bob" already exists, so the server refuses it and the dialog stays open.
		awaitNotification("That id is already taken.");
		assertTrue(signup.isShowing());
		assertFalse(WUInternal.instance().isLoggedIn());
		synchronized (server.store()) {
			// The store still holds its two players, so none of the three attempts created an
			// account.
			assertEquals(2, server.store().players.size());
		}
		click(signup, R.id.wu_close);
		assertTrue(awaitDialog(WUGateDialog.class).isShowing());
	}

	@Test
	public void termsAndKoreanOnlyPrivacy() {
		launch(SlimesActivity.class);
		WUSignupDialog signup = signupDialog();
		// The privacy link is hidden under the test's starting locale, and the terms link points
		// at terms.html.
		assertEquals(View.GONE, signup.findViewById(R.id.wu_privacy).getVisibility());
		assertEquals(server.url() + "/terms/terms.html", page(signup, R.id.wu_terms));
		click(signup, R.id.wu_terms);
		launch(SlimesActivity.class); // a restart while the terms show: they open again on the new activity
		signup = signupDialog();
		assertEquals(server.url() + "/terms/terms.html", page(signup, R.id.wu_terms));
		click(signup, R.id.wu_close);
		// Under the Korean locale the privacy link appears, and both links switch to their _kr
		// pages.
		Locale.setDefault(Locale.KOREA);
		click(awaitDialog(WUGateDialog.class), R.id.wu_signup);
		signup = awaitDialog(WUSignupDialog.class);
		assertEquals(View.VISIBLE, signup.findViewById(R.id.wu_privacy).getVisibility());
		assertEquals(server.url() + "/terms/terms_kr.html", page(signup, R.id.wu_terms));
		assertEquals(server.url() + "/terms/privacy_kr.html", page(signup, R.id.wu_privacy));
	}

	@Test
	public void guide() {
		launch(SlimesActivity.class);
		MatchService.WUShowGuide();
		// While logged out, WUShowGuide shows the guide toast.
		awaitNotification(string(R.string.WITHUS_GUIDE_MESSASGE));
		openDashboardAs("alice", "alice123");
		MatchService.WUShowGuide();
		idle();
		// Once logged in, it shows nothing new, so the latest toast is still the welcome.
		assertEquals(string(R.string.WITHUS_WELCOME, "Alice"), notification());
	}

	@Test
	public void logOut() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		Dialog dashboard = awaitDialog(WUDashboardDialog.class);
		// The logout button is reached through the profile edit page.
		click(dashboard, R.id.wu_profile_edit);
		click(dashboard, R.id.wu_button_logout);
		await("the dashboard to close", () -> !WUDashboardDialog.isVisible());
		awaitNative("onWUResume()");
		assertFalse(WUInternal.instance().isLoggedIn());
		assertEquals("alice", pref().getAccountUserId());
		// Logging out keeps the id and clears the password, so the login dialog is pre-filled with
		// the id only.
		assertEquals("", pref().getAccountPassword());
		// The server session for player 1 remains, because logging out sends nothing to the
		// server.
		assertTrue("no server call", sessionOf(1));
		WULoginDialog login = loginDialog();
		assertEquals("alice", text(login, R.id.wu_edit_id));
		assertEquals("", text(login, R.id.wu_edit_password));
	}

	@Test
	public void challengeScore() {
		// Facebook user 1001 named "Alice", together with a saved token, makes Facebook enabled
		// once the login completes.
		System.setProperty("facebook.user", "1001:Alice");
		launch(SlimesActivity.class);
		pref().saveFacebookAccessToken("token", 0);
		openDashboardAs("alice", "alice123");
		await("Facebook", () -> WUFacebook.isEnabled() && WUFacebook.instance().getName() != null);
		// Per the store check below, 13 becomes the score's level and 6000 its point; the feed
		// message formats the point as "6,000".
		MatchService.WUUpdateChallengeScore(13, 6000, 99);
		await("the feed post", () -> nativeReport().contains("facebook: feed"));
		assertTrue(nativeReport().contains("caption=" + string(R.string.WITHUS_CHALLENGE_SCORE_UPDATE_MESSAGE, "Alice", "6,000")
				+ " link="));
		assertTrue(nativeReport().contains("name=" + string(R.string.WITHUS_CHALLENGE_SCORE_UPDATE_CAPTION) + " picture="));
		synchronized (server.store()) {
			// The newest score is the last entry in the list. The values read "playerId type level
			// point", so this one is player 1, type 1, level 13, point 6000.
			WithUsServer.Score s = server.store().scores.get(server.store().scores.size() - 1);
			assertEquals("1 1 13 6000", s.playerId + " " + s.type + " " + s.level + " " + s.point);
		}
	}

	@Test
	public void challengeScoreNeedsLoginAndPostsOnlyANewBest() {
		System.setProperty("facebook.user", "1001:Alice");
		launch(SlimesActivity.class);
		// Sent while logged out, and the count below shows it never reached the server.
		MatchService.WUUpdateChallengeScore(20, 9000, 99);
		pref().saveFacebookAccessToken("token", 0);
		openDashboardAs("alice", "alice123");
		await("Facebook", () -> WUFacebook.isEnabled() && WUFacebook.instance().getName() != null);
		// The store starts with two scores.
		assertEquals("nothing sent while logged out", 2, scores());
		// This score is stored, raising the count to 3, but no feed post may follow.
		MatchService.WUUpdateChallengeScore(11, 9000, 99);
		await("the score", () -> scores() == 3);
		// Waits 500 ms of real time so that a late feed post would have had time to appear.
		final long until = System.currentTimeMillis() + 500;
		await("the answer", () -> System.currentTimeMillis() > until);
		assertFalse(nativeReport().contains("facebook: feed"));
		assertEquals(3, scores());
	}

	@Test
	public void notifications() {
		synchronized (server.store()) {
			// Player 1 has a pending notice, so logging in shows it.
			server.store().player(1).noti = 1;
		}
		launch(SlimesActivity.class);
		WULoginDialog login = loginDialog();
		type(login, R.id.wu_edit_id, "alice");
		type(login, R.id.wu_edit_password, "alice123");
		click(login, R.id.wu_login);
		WUNotiDialog notice = awaitDialog(WUNotiDialog.class);
		assertEquals(server.url() + "/notification/wu_notification_view.php?id=1", loaded(notice, R.id.wu_webview));
		// The notice is shown before the dashboard, and the server then clears the player's flag
		// back to 0.
		assertEquals(string(R.string.WITHUS_WELCOME, "Alice"), notification());
		assertFalse(WUDashboardDialog.isVisible());
		synchronized (server.store()) {
			assertEquals(0, server.store().player(1).noti);
		}
		click(notice, R.id.wu_close);
		// Closing the notice opens the dashboard.
		await("the dashboard", WUDashboardDialog::isVisible);
		assertFalse(notice.isShowing());
	}

	@Test
	public void progress() {
		launch(SlimesActivity.class);
		WUSignupDialog signup = signupDialog();
		click(signup, R.id.wu_agree);
		fill(signup, "dave", "dave123", "dave123");
		WUProgressDialog progress = awaitDialog(WUProgressDialog.class);
		// The progress dialog cannot be cancelled, and a back press leaves it showing; only
		// WUHideProgress closes it.
		assertFalse(shadowOf(progress).isCancelable());
		progress.onBackPressed();
		assertTrue(progress.isShowing());
		MatchService.WUHideProgress();
		assertFalse(progress.isShowing());
	}

	private WUPreference pref() {
		return WUInternal.instance().getPreference();
	}

	/**
	 * True when any server session maps to the given player id. It reads under the store lock,
	 * since the server thread writes the sessions map.
	 */
	private boolean sessionOf(int player) {
		synchronized (server.store()) {
			return server.store().sessions.containsValue(player);
		}
	}

	private int scores() {
		synchronized (server.store()) {
			return server.store().scores.size();
		}
	}

	/**
	 * Opening the dashboard while logged out shows the gate, and its login button leads to the
	 * login dialog.
	 */
	private WULoginDialog loginDialog() {
		MatchService.WUOpenDashboard();
		click(awaitDialog(WUGateDialog.class), R.id.wu_login);
		return awaitDialog(WULoginDialog.class);
	}

	private WUSignupDialog signupDialog() {
		MatchService.WUOpenDashboard();
		click(awaitDialog(WUGateDialog.class), R.id.wu_signup);
		return awaitDialog(WUSignupDialog.class);
	}

	private void fill(WUSignupDialog signup, String id, String password, String confirm) {
		type(signup, R.id.wu_id, id);
		type(signup, R.id.wu_password, password);
		type(signup, R.id.wu_confirm, confirm);
		click(signup, R.id.wu_create);
	}

	/**
	 * The last URL the WebView was asked to load, as recorded by its Robolectric shadow.
	 */
	private static String loaded(Dialog dialog, int id) {
		return shadowOf((WebView) dialog.findViewById(id)).getLastLoadedUrl();
	}

	/** Opens a signup link, reads the page its WUWebDialog loads and closes that dialog. */
	private String page(WUSignupDialog signup, int link) {
		click(signup, link);
		WUWebDialog web = awaitDialog(WUWebDialog.class);
		String url = loaded(web, R.id.wu_terms_view);
		click(web, R.id.wu_close);
		assertFalse(web.isShowing());
		return url;
	}
}
