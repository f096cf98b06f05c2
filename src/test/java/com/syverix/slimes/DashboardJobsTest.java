/*
 * Exercises the dashboard dialog that opens after login: its tabs, home page, news list and items,
 * the settings edit pages, photo pick and crop, and Facebook linking. home() logs in and stores
 * the dashboard in mDash. content() finds the topmost WUContentView in the dashboard's frame,
 * page() gives that view's current page, and bar() gives the visible caption bar, so every check
 * goes through the views a user would see. Server state is read through player() under the store
 * lock. endSession() and server.stop() force the refusals and failures the tests check.
 */
package com.syverix.slimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.ui.WUContentView;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUDefaultPage;
import com.syverix.withus.ui.WUEmailEditPage;
import com.syverix.withus.ui.WUFacebookEditPage;
import com.syverix.withus.ui.WUFacebookPage;
import com.syverix.withus.ui.WUFriendsView;
import com.syverix.withus.ui.WUIntroductionEditPage;
import com.syverix.withus.ui.WULeaderboardsView;
import com.syverix.withus.ui.WUNameEditPage;
import com.syverix.withus.ui.WUNewsListPage;
import com.syverix.withus.ui.WUNewsPage;
import com.syverix.withus.ui.WUPageView;
import com.syverix.withus.ui.WUPasswordEditPage;
import com.syverix.withus.ui.WUProfileEditPage;
import com.syverix.withus.ui.WUTwitterPage;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import withus.server.WithUsServer.Player;

/** The dashboard, home, news and settings pages, with the rules they rest on. */
public class DashboardJobsTest extends JobTestBase {
	/**
	 * Set by home(); content(), page() and bar() all read through it, so every test calls home()
	 * or settings() first.
	 */
	private WUDashboardDialog mDash;

	@After
	public void forgetFacebookUser() {
		// facebookLink and facebookCancelStaysOffAndRelinkPostsNothing set facebook.user; clearing
		// it keeps later tests without a Facebook user.
		System.clearProperty("facebook.user");
	}

	@Test
	public void openDashboard() {
		home("alice", "alice123");
		// The active tab is disabled, so a disabled tab marks the page currently shown.
		assertFalse(mDash.findViewById(R.id.wu_tab_default).isEnabled());
		click(mDash, R.id.wu_tab_friends);
		assertTrue(content() instanceof WUFriendsView);
		assertFalse(mDash.findViewById(R.id.wu_tab_friends).isEnabled());
		click(mDash, R.id.wu_tab_rank);
		assertTrue(content() instanceof WULeaderboardsView);
		click(mDash, R.id.wu_tab_default);
		assertTrue(page() instanceof WUDefaultPage);
		click(mDash, R.id.wu_close);
		assertFalse(WUDashboardDialog.isVisible());
		// Closing the dashboard makes the game resume.
		awaitNative("onWUResume()");
		// logged in now: no gate, the dashboard opens at once
		MatchService.WUOpenDashboard();
		awaitDialog(WUDashboardDialog.class);
		launch(SlimesActivity.class); // a restart, as after a rotation: the new activity's own dashboard
		openDashboardAs("alice", "alice123");
		// After a restart, the dashboard's context wraps the new activity, not the one that opened
		// the first dashboard.
		assertSame(activity, ((ContextWrapper) awaitDialog(WUDashboardDialog.class).getContext()).getBaseContext());
	}

	@Test
	public void homePage() {
		home("alice", "alice123");
		assertEquals("Alice", text(page(), R.id.wu_profile_nickname));
		assertEquals("Slime collector.", text(page(), R.id.wu_profile_introduction));
		assertEquals(string(R.string.WITHUS_SETTINGS), text(bar(R.id.wu_function)));
		// The stats load separately and become visible only when they arrive.
		await("the stats", () -> page().findViewById(R.id.wu_level).getVisibility() == View.VISIBLE);
		assertEquals("Level: 3", text(page(), R.id.wu_level));
		assertEquals("Exp: 240", text(page(), R.id.wu_exp));
		assertEquals("Win: 6", text(page(), R.id.wu_win));
		assertEquals("Lose: 4", text(page(), R.id.wu_lose));
		// The home page fills three news slots once the news arrives.
		await("the news", () -> page().findViewById(R.id.wu_news_3).getVisibility() == View.VISIBLE);
		assertEquals("New profile photos", text(page().findViewById(R.id.wu_news_1), R.id.wu_news_head));
		assertEquals("Match mode", text(page().findViewById(R.id.wu_news_2), R.id.wu_news_head));
		assertEquals("Leaderboards are open", text(page().findViewById(R.id.wu_news_3), R.id.wu_news_head));
		// Tapping the Twitter edit control on home opens nothing, so the page count stays at 1.
		click(page(), R.id.wu_twitter_edit);
		assertEquals(1, content().getPageCount());
		click(page(), R.id.wu_profile_edit);
		assertTrue(page() instanceof WUProfileEditPage);
		press(R.id.wu_back);
		assertTrue(page() instanceof WUDefaultPage);
	}

	@Test
	public void homePlaceholderAndFailuresOnlyHideSpinners() {
		home("bob", "bob123");
		assertEquals("Bob", text(page(), R.id.wu_profile_nickname));
		// Bob has no introduction, so the placeholder text is shown instead.
		assertEquals(string(R.string.WITHUS_INTRODUCTION_DESC), text(page(), R.id.wu_profile_introduction));
		await("the news", () -> page().findViewById(R.id.wu_news_1).getVisibility() == View.VISIBLE);
		// With the server stopped, switching tabs away and back reloads the home page, and every
		// request fails.
		server.stop();
		click(mDash, R.id.wu_tab_rank);
		click(mDash, R.id.wu_tab_default);
		// The failures only hide the spinners and show no error; the level reads "Level: 1" and
		// the first news slot stays hidden.
		await("no spinners", () -> page().findViewById(R.id.wu_application_loading).getVisibility() == View.GONE
				&& page().findViewById(R.id.wu_news_loading).getVisibility() == View.GONE);
		assertEquals("Level: 1", text(page(), R.id.wu_level));
		assertEquals(View.GONE, page().findViewById(R.id.wu_news_1).getVisibility());
		click(page(), R.id.wu_news_more);
		await("no spinner", () -> content().findViewById(R.id.wu_loading_view).getVisibility() == View.GONE);
		// The news list also stays empty once its spinner goes away.
		assertEquals(0, ((ListView) page().findViewById(R.id.wu_list)).getAdapter().getCount());
	}

	@Test
	public void homeOpensFacebookAndTwitterPages() {
		home("alice", "alice123");
		click(page(), R.id.wu_facebook);
		assertTrue(page() instanceof WUFacebookPage);
		// The Facebook page loads a mobile Facebook address.
		assertTrue(loadedUrl().startsWith("http://m.facebook.com/"));
		press(R.id.wu_back);
		click(page(), R.id.wu_twitter);
		assertTrue(page() instanceof WUTwitterPage);
		assertEquals("http://twitter.com/SlimesPuzzle", loadedUrl());
	}

	@Test
	public void newsList() {
		home("alice", "alice123");
		click(page(), R.id.wu_news_more);
		assertTrue(page() instanceof WUNewsListPage);
		assertEquals(string(R.string.WITHUS_NEWS), page().getTitle());
		final ListView list = page().findViewById(R.id.wu_list);
		// Four news items arrive, and the one at position 3 is opened by its click.
		await("the news list", () -> list.getAdapter().getCount() == 4);
		assertEquals("Welcome to WITHUS", text(list.getAdapter().getView(3, null, list), R.id.wu_head));
		list.performItemClick(null, 3, 3);
		idle();
		assertTrue(page() instanceof WUNewsPage);
		assertEquals("Welcome to WITHUS", page().getTitle());
	}

	@Test
	public void newsItem() {
		home("alice", "alice123");
		await("the news", () -> page().findViewById(R.id.wu_news_1).getVisibility() == View.VISIBLE);
		click(page(), R.id.wu_news_1);
		assertTrue(page() instanceof WUNewsPage);
		assertEquals("New profile photos", page().getTitle());
		await("the news page", () -> loadedUrl() != null);
		// A news item's URL carries the app id and the item's own id; the first slot here has id
		// 4.
		assertEquals(server.url() + "/news/wu_news_view.php?app-id=10000&id=4", loadedUrl());
	}

	@Test
	public void settingsPage() {
		home("alice", "alice123");
		// On home, the right bar button is Settings (see homePage) and it opens the profile edit
		// page.
		press(R.id.wu_function);
		assertTrue(page() instanceof WUProfileEditPage);
		assertEquals("Alice", text(page(), R.id.wu_name));
		assertEquals("alice@example.com", text(page(), R.id.wu_email));
		assertEquals("Slime collector.", text(page(), R.id.wu_introduction));
		CheckBox autoLogin = page().findViewById(R.id.wu_button_autologin);
		assertTrue(autoLogin.isChecked());
		// Toggling the checkbox writes the auto login preference at once.
		autoLogin.performClick();
		assertFalse(WUInternal.instance().getPreference().isAutoLogin());
		// The Twitter button on the settings page leaves the page unchanged.
		click(page(), R.id.wu_button_twitter);
		assertTrue(page() instanceof WUProfileEditPage);
		click(page(), R.id.wu_button_facebook);
		assertTrue(page() instanceof WUFacebookEditPage);
	}

	@Test
	public void editName() {
		settings("alice", "alice123", R.id.wu_button_name, WUNameEditPage.class);
		assertEquals("Alice", text(page(), R.id.wu_name));
		// On edit pages the right bar button becomes Save.
		assertEquals(string(R.string.WITHUS_SAVE), text(bar(R.id.wu_function)));
		save(R.id.wu_name, "Alicia");
		await("settings", () -> page() instanceof WUProfileEditPage);
		assertEquals("Alicia", text(page(), R.id.wu_name));
		// The new name shows in settings and is also held by the server.
		assertEquals("Alicia", player(1).name);
	}

	@Test
	public void editEmail() {
		settings("alice", "alice123", R.id.wu_button_email, WUEmailEditPage.class);
		save(R.id.wu_email, "alicia@example.org");
		await("settings", () -> page() instanceof WUProfileEditPage);
		assertEquals("alicia@example.org", text(page(), R.id.wu_email));
		assertEquals("alicia@example.org", player(1).email);
	}

	@Test
	public void editIntroduction() {
		settings("alice", "alice123", R.id.wu_button_introduction, WUIntroductionEditPage.class);
		save(R.id.wu_introduction, "Green slimes only.");
		await("settings", () -> page() instanceof WUProfileEditPage);
		assertEquals("Green slimes only.", text(page(), R.id.wu_introduction));
		assertEquals("Green slimes only.", player(1).introduction);
	}

	@Test
	public void editPassword() {
		settings("alice", "alice123", R.id.wu_button_password, WUPasswordEditPage.class);
		type(page(), R.id.wu_current, "alice123");
		type(page(), R.id.wu_new, "slime456");
		save(R.id.wu_confirm, "slime456");
		await("settings", () -> page() instanceof WUProfileEditPage);
		assertEquals("slime456", player(1).password);
		// The server's password changes, but the stored account password keeps the old value.
		assertEquals("alice123", WUInternal.instance().getPreference().getAccountPassword());
	}

	@Test
	public void refusedEditsShowTheCause() {
		settings("alice", "alice123", R.id.wu_button_name, WUNameEditPage.class);
		// An empty name and then a blank " " e-mail are both refused with the server's cause, and
		// the edit page stays open.
		save(R.id.wu_name, "");
		awaitNotification("Please enter a name.");
		assertTrue(page() instanceof WUNameEditPage);
		press(R.id.wu_back);
		click(page(), R.id.wu_button_email);
		save(R.id.wu_email, " ");
		awaitNotification("Please enter an e-mail address.");
		assertTrue(page() instanceof WUEmailEditPage);
		assertEquals("Alice", player(1).name);
		assertEquals("alice@example.com", player(1).email);
	}

	@Test
	public void introductionRefusedShowsTheCauseAndStays() {
		settings("alice", "alice123", R.id.wu_button_introduction, WUIntroductionEditPage.class);
		// With every session gone, the save is refused as not logged in, and the typed text stays
		// in the field.
		endSession();
		save(R.id.wu_introduction, "Kept words.");
		awaitNotification("Not logged in.");
		assertTrue(page() instanceof WUIntroductionEditPage);
		assertEquals("Kept words.", text(page(), R.id.wu_introduction));
		assertEquals("Slime collector.", player(1).introduction);
	}

	@Test
	public void anAnswerBeforeTheSpinnerShowsLeavesNone() throws InterruptedException {
		settings("alice", "alice123", R.id.wu_button_email, WUEmailEditPage.class);
		save(R.id.wu_email, "alicia@example.org");
		// The answer arrives while the main looper's clock is not advancing.
		Thread.sleep(1000); // the answer comes while the clock stands still
		idle();
		assertTrue(page() instanceof WUProfileEditPage);
		// Moving the clock 500 ms past the answer must not bring up the loading view afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, content().findViewById(R.id.wu_loading_view).getVisibility());
	}

	@Test
	public void passwordEmptyOrMismatchSendsNothing() {
		settings("alice", "alice123", R.id.wu_button_password, WUPasswordEditPage.class);
		// Baseline toast count; none of the three bad inputs below may add a toast or send
		// anything.
		int toasts = ShadowToast.shownToastCount();
		type(page(), R.id.wu_current, "wrong");
		type(page(), R.id.wu_new, "slime456");
		// First a mismatched confirmation, then an empty confirmation, then an empty current
		// password.
		save(R.id.wu_confirm, "slime457");
		save(R.id.wu_confirm, "");
		type(page(), R.id.wu_current, "");
		save(R.id.wu_confirm, "slime456");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, content().findViewById(R.id.wu_loading_view).getVisibility());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(page() instanceof WUPasswordEditPage);
		// A wrong current password with a matching new pair does reach the server, which refuses
		// it with its cause.
		type(page(), R.id.wu_current, "wrong");
		save(R.id.wu_confirm, "slime456");
		awaitNotification("The current password is wrong.");
		assertTrue(page() instanceof WUPasswordEditPage);
		assertEquals("alice123", player(1).password);
	}

	@Test
	public void editPhoto() {
		settings("alice", "alice123", R.id.wu_button_photo, WUProfileEditPage.class);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(WUProfileEditPage.ACTIVITY_RESULT_GET_MEDIA, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked URI is passed straight to a crop request for a 128x128 output.
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(128, crop.intent.getIntExtra("outputX", 0));
		assertEquals(128, crop.intent.getIntExtra("outputY", 0));
		Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop result returns the bitmap in the "data" extra, which starts the upload.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		await("the upload", () -> player(1).photo != null);
		byte[] bytes = player(1).photo;
		Bitmap held = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(128, held.getWidth());
		assertEquals(128, held.getHeight());
		int pixel = held.getPixel(64, 64);
		// The uploaded bytes decode to a 128x128 image whose centre is close to red; the check
		// allows a tolerance rather than an exact match.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
		// The local user keeps the very Bitmap returned by the crop, compared with ==, not a
		// decoded copy.
		await("the new photo", () -> WUInternal.instance().getLocalUser().getPhoto() == cropped);
		assertEquals("user_photo_1.jpg", WUInternal.instance().getLocalUser().getPhotoFilename());
		ImageView shown = page().findViewById(R.id.wu_photo);
		assertEquals(cropped, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	@Test
	public void photoCancelDoesNothingAndRefusalPops() {
		settings("alice", "alice123", R.id.wu_button_photo, WUProfileEditPage.class);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts no crop and leaves the settings page in place.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(page() instanceof WUProfileEditPage);
		click(page(), R.id.wu_button_photo);
		pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// The sessions end before the crop result arrives, so the upload is refused, the dashboard
		// returns home and no photo is stored.
		endSession();
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));
		await("home", () -> page() instanceof WUDefaultPage);
		assertNull(player(1).photo);
	}

	@Test
	public void facebookLink() {
		// Facebook user 2002 named "Bob B"; linking it stores facebookId "2002" on player 2 and
		// posts a feed entry.
		System.setProperty("facebook.user", "2002:Bob B");
		home("bob", "bob123");
		click(page(), R.id.wu_facebook_edit);
		assertTrue(page() instanceof WUFacebookEditPage);
		click(page(), R.id.wu_enable);
		await("the link", () -> "2002".equals(player(2).facebookId));
		await("home", () -> page() instanceof WUDefaultPage);
		awaitOutput("facebook: feed caption=" + string(R.string.WITHUS_INTERGRATION_FACEBOOK_MESSAGE, "Bob B")
				+ " link=");
		assertTrue(nativeReport().contains("name=" + string(R.string.WITHUS_INTERGRATION_FACEBOOK_CAPTION)));
		assertTrue(WUFacebook.isEnabled());
		assertNotNull(WUInternal.instance().getPreference().getFacebookAccessToken());
		click(page(), R.id.wu_facebook_edit);
		// Once linked, the enable control is hidden.
		assertEquals(View.GONE, page().findViewById(R.id.wu_enable).getVisibility());
		// Disabling turns Facebook off and clears the saved token, and the enable control shows
		// again.
		click(page(), R.id.wu_disable);
		assertFalse(WUFacebook.isEnabled());
		assertNull(WUInternal.instance().getPreference().getFacebookAccessToken());
		assertEquals(View.VISIBLE, page().findViewById(R.id.wu_enable).getVisibility());
	}

	@Test
	public void facebookCancelStaysOffAndRelinkPostsNothing() {
		home("alice", "alice123");
		click(page(), R.id.wu_facebook_edit);
		click(page(), R.id.wu_enable); // no Facebook user: the stand-in cancels
		await("the cancel", () -> !WUFacebook.isEnabled());
		// One second of real time must pass without a loading view left behind.
		settle(1000);
		assertEquals(View.GONE, content().findViewById(R.id.wu_loading_view).getVisibility());
		assertTrue(page() instanceof WUFacebookEditPage);
		assertEquals(View.VISIBLE, page().findViewById(R.id.wu_enable).getVisibility());
		assertEquals(View.GONE, page().findViewById(R.id.wu_disable).getVisibility());
		System.setProperty("facebook.user", "1001:Alice A");
		click(page(), R.id.wu_enable);
		await("home", () -> page() instanceof WUDefaultPage);
		assertTrue(WUFacebook.isEnabled());
		assertEquals("Alice A", WUFacebook.instance().getName());
		assertNotNull(WUInternal.instance().getPreference().getFacebookAccessToken());
		// After a successful relink, no feed post appears within 500 ms.
		settle(500);
		assertFalse(nativeReport().contains("facebook: feed"));
		assertEquals("1001", player(1).facebookId);
	}

	// --- helpers ---

	private void home(String userId, String password) {
		launch(SlimesActivity.class);
		openDashboardAs(userId, password);
		mDash = awaitDialog(WUDashboardDialog.class);
		// The dashboard opens on the home page.
		assertTrue(page() instanceof WUDefaultPage);
	}

	/** Home, then Settings (wu_profile_edit), then one of its buttons. */
	private void settings(String userId, String password, int button, Class<?> opens) {
		home(userId, password);
		click(page(), R.id.wu_profile_edit);
		click(page(), button);
		assertTrue(opens.isInstance(page()));
	}

	/** Types into the top page's field and presses its right (Save) button. */
	private void save(int field, String text) {
		type(page(), field, text);
		press(R.id.wu_function);
	}

	private WUContentView content() {
		ViewGroup frame = mDash.findViewById(R.id.wu_content_frame);
		// Scans from the last child because the most recently added content view is the one on
		// top.
		for (int i = frame.getChildCount() - 1; i >= 0; i--) {
			if (frame.getChildAt(i) instanceof WUContentView) return (WUContentView) frame.getChildAt(i);
		}
		return null;
	}

	private WUPageView page() {
		return content().getCurrentPage();
	}

	/** The visible caption bar: the top page's navigation bar, or the banner on the root page. */
	private View bar(int id) {
		ViewGroup navigation = content().findViewById(R.id.wu_navigation_flipper);
		// Uses the last child of the navigation flipper when there is one, otherwise the banner of
		// the root page.
		View bar = navigation.getChildCount() > 0 ? navigation.getChildAt(navigation.getChildCount() - 1)
				: content().findViewById(R.id.wu_banner);
		return bar.findViewById(id);
	}

	private void press(int id) {
		bar(id).performClick();
		// Runs the main looper after the click so that posted work has finished before the next
		// check.
		idle();
	}

	private String text(View view) {
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}

	private String loadedUrl() {
		// A news page shows its text in a WebView with a different id from the one on other pages.
		return shadowOf((WebView) page().findViewById(page() instanceof WUNewsPage ? R.id.wu_contents : R.id.wu_webview))
				.getLastLoadedUrl();
	}

	private Player player(int id) {
		synchronized (server.store()) {
			return server.store().player(id);
		}
	}

	/** The server forgets every session, so the next request is refused as not logged in. */
	private void endSession() {
		synchronized (server.store()) {
			server.store().sessions.clear();
		}
	}

	/** Runs the looper for a while of real time, for what must not happen. */
	private void settle(long millis) {
		final long end = System.currentTimeMillis() + millis;
		// Waits on real time, not the looper clock, so background answers have a chance to arrive.
		await("time", () -> System.currentTimeMillis() > end);
	}

	private void awaitOutput(String text) {
		await(text, () -> nativeReport().contains(text));
	}
}
