/*
 * Tests the dashboard's social pages: friends lists, player search and info, friendship requests,
 * reports, leaderboards and WUMatchFriends. A test first changes the server's store under its lock
 * with relate, then logs alice in with login. It walks the dashboard's content view and polls
 * until the current page, its list rows or its visible buttons match. Assertions on server state
 * go through held, which takes the same lock. Page helpers read mDash and so need login to have
 * run first.
 */
package com.syverix.slimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.ui.WUContentView;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUFriendsAddPage;
import com.syverix.withus.ui.WUFriendsDefaultPage;
import com.syverix.withus.ui.WUFriendsFacebookPage;
import com.syverix.withus.ui.WUFriendsPeerPage;
import com.syverix.withus.ui.WULeaderboardsDefaultPage;
import com.syverix.withus.ui.WULeaderboardsRankPage;
import com.syverix.withus.ui.WUPageView;
import com.syverix.withus.ui.WUPlayerInfoPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import withus.server.WithUsServer.Score;
import withus.server.WithUsServer.Store;

/**
 * Friends, player info, friendship, report, leaderboards and WUMatchFriends. The Twitter page
 * is unreachable (R.id.wu_twitter gets no listener in settings) and has no test. Alice (1) plays;
 * Bob (2), Carol (3) and Dave (4) are put in each state on the server.
 */
public class SocialJobsTest extends JobTestBase {
	/**
	 * The order of this array sets the order in which awaitButtons joins labels; a button missing
	 * from it never appears in the expected string.
	 */
	private static final int[] BUTTONS = { R.id.wu_challenge, R.id.wu_button_friends, R.id.wu_button_add,
			R.id.wu_button_accept, R.id.wu_button_refuse, R.id.wu_button_cancel, R.id.wu_button_remove,
			R.id.wu_button_report };
	/**
	 * Set by login; content, page and the tab clicks all read it.
	 */
	private WUDashboardDialog mDash;

	@Override
	protected String seed() throws Exception {
		// Carol (3) and Dave (4) are appended to the seeded players, and each test sets up their
		// links itself.
		JSONObject seed = new JSONObject(super.seed());
		seed.getJSONArray("players").put(new JSONObject("{id:3,userId:carol,password:c,name:Carol}"))
				.put(new JSONObject("{id:4,userId:dave,password:d,name:Dave}"));
		return seed.toString();
	}

	/** Clears the Facebook stand-in's settings. */
	@After
	public void clearFacebookSettings() {
		// The Facebook values are system properties, so they would otherwise leak into later tests
		// in the same JVM.
		System.clearProperty("facebook.user");
		System.clearProperty("facebook.friends");
	}

	@Test
	public void friendsTabListsAllOnlineAndPending() {
		// Friendships are stored as "a:b" strings, and requests as {requester, recipient}: {4, 1}
		// is Dave asking alice.
		relate(s -> {
			s.friends.addAll(Arrays.asList("1:2", "1:3"));
			s.requests.add(new int[] { 4, 1 });
			s.player(2).online = true;
		});
		login();
		click(mDash, R.id.wu_tab_friends);
		awaitPage(WUFriendsDefaultPage.class);
		// Section headers carry a name view, so rows() lists them among the players.
		awaitRows("Online", "Bob", "Offline", "Carol", "Pending", "Dave");
		click(page(), R.id.wu_button_online);
		awaitRows("Bob");
		click(page(), R.id.wu_button_pending);
		awaitRows("Dave");
		// With the pending filter on, Dave is the only row, at position 0.
		tap(0);
		assertEquals("Dave", awaitPage(WUPlayerInfoPage.class).getTitle());
	}

	@Test
	public void findAPlayer() {
		login();
		assertEquals("Bob", showPlayer("Bob").getTitle());
		awaitButtons("Add friend,Report");
	}

	@Test
	public void facebookFriends() {
		// Both properties use "id:name", comma-separated; the rows show only Bob, under his server
		// name.
		System.setProperty("facebook.user", "1001:Alice A");
		System.setProperty("facebook.friends", "1002:Bob B,1003:Nobody N");
		login();
		click(addPage(), R.id.wu_button_facebook);
		awaitPage(WUFriendsFacebookPage.class);
		awaitRows("Bob");
		// Three pages are stacked: the friends list, the add page and the Facebook page.
		assertEquals("the Facebook friends page, pushed once", 3, content().getPageCount());
		tap(0);
		assertEquals("Bob", awaitPage(WUPlayerInfoPage.class).getTitle());
	}

	@Test
	public void playerInfo() {
		relate(s -> {
			s.friends.add("1:2");
			s.player(2).online = true;
		});
		login();
		click(mDash, R.id.wu_tab_friends);
		awaitRows("Online", "Bob");
		// Position 0 is the Online header, so Bob is at 1.
		tap(1);
		WUPlayerInfoPage info = awaitPage(WUPlayerInfoPage.class);
		awaitButtons("Challenge,Friends,Remove friend,Report");
		await("the stats", () -> info.findViewById(R.id.wu_level).getVisibility() == View.VISIBLE);
		// The stats shown are Bob's seeded values.
		assertEquals("Level: 1 Exp: 60 Win: 1 Lose: 3", text(info, R.id.wu_level) + " " + text(info, R.id.wu_exp)
				+ " " + text(info, R.id.wu_win) + " " + text(info, R.id.wu_lose));
	}

	@Test
	public void buttonsFollowEachFriendshipState() {
		login();
		showPlayer("bob");
		awaitButtons("Add friend,Report");
		// Each showPlayer opens a fresh add page and searches again, so the buttons reflect the
		// store as just changed.
		relate(s -> s.requests.add(new int[] { 1, 2 }));
		showPlayer("bob");
		awaitButtons("Cancel request,Report");
		relate(s -> s.requests.set(0, new int[] { 2, 1 }));
		showPlayer("bob");
		awaitButtons("Accept,Refuse,Report");
		relate(s -> {
			s.requests.clear();
			s.friends.add("1:2");
		});
		showPlayer("bob");
		awaitButtons("Friends,Remove friend,Report");
		// Alice's own info offers only Challenge.
		showPlayer("alice");
		awaitButtons("Challenge");
	}

	@Test
	public void friendshipAddCancelAcceptRemove() {
		login();
		WUPlayerInfoPage info = showPlayer("bob");
		awaitButtons("Add friend,Report");
		click(info, R.id.wu_button_add);
		awaitButtons("Cancel request,Report");
		// The button press must reach the server as a stored request from 1 to 2.
		assertTrue(held(s -> s.requested(1, 2)));
		click(info, R.id.wu_button_cancel);
		awaitButtons("Add friend,Report");
		assertTrue(held(s -> s.requests.isEmpty()));

		relate(s -> s.requests.add(new int[] { 2, 1 }));
		info = showPlayer("bob");
		awaitButtons("Accept,Refuse,Report");
		click(info, R.id.wu_button_accept);
		awaitButtons("Friends,Remove friend,Report");
		assertTrue(held(s -> s.areFriends(1, 2) && s.requests.isEmpty()));
		click(info, R.id.wu_button_remove);
		awaitButtons("Add friend,Report");
		assertFalse(held(s -> s.areFriends(1, 2)));
	}

	@Test
	public void refusePopsThePage() {
		relate(s -> s.requests.add(new int[] { 2, 1 }));
		login();
		WUPlayerInfoPage info = showPlayer("bob");
		awaitButtons("Accept,Refuse,Report");
		click(info, R.id.wu_button_refuse);
		awaitPage(WUFriendsDefaultPage.class);
		assertTrue(held(s -> s.requests.isEmpty() && !s.areFriends(1, 2)));
	}

	@Test
	public void failuresShowTheCause() {
		login();
		WUFriendsAddPage add = addPage();
		type(add, R.id.wu_edit_name, "nobody");
		click(add, R.id.wu_button_search);
		// A failed search leaves the add page in place, shows the server's cause as a toast and
		// re-enables the search button.
		await("the search cause", () -> "No player is called nobody.".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(add, page());
		assertTrue(add.findViewById(R.id.wu_button_search).isEnabled());

		WUPlayerInfoPage info = showPlayer("bob");
		awaitButtons("Add friend,Report");
		// The store changes after the page is shown, so the add request meets a server-side
		// refusal.
		relate(s -> s.friends.add("1:2"));
		click(info, R.id.wu_button_add);
		await("the add cause", () -> "Bob is already your friend.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(info.findViewById(R.id.wu_button_add).isEnabled());

		showPlayer("carol");
		// Removing Carol after her page opens makes the profile load fail, which pops back to the
		// friends list.
		relate(s -> s.players.remove(3));
		await("the profile cause", () -> "Unknown player.".equals(ShadowToast.getTextOfLatestToast()));
		awaitPage(WUFriendsDefaultPage.class);
	}

	@Test
	public void aPlayersFriends() {
		// "2:3" makes Carol Bob's friend, so Bob's friend list holds Alice and Carol.
		relate(s -> s.friends.addAll(Arrays.asList("1:2", "2:3")));
		login();
		WUPlayerInfoPage info = showPlayer("bob");
		awaitButtons("Friends,Remove friend,Report");
		click(info, R.id.wu_button_friends);
		assertEquals("Friends of Bob", awaitPage(WUFriendsPeerPage.class).getTitle());
		awaitRows("Alice", "Carol");
	}

	@Test
	public void reportReachesTheServerOnlyWhenConfirmed() {
		login();
		WUPlayerInfoPage info = showPlayer("bob");
		awaitButtons("Add friend,Report");
		click(info, R.id.wu_button_report);
		AlertDialog alert = awaitDialog(AlertDialog.class);
		assertEquals(string(R.string.WITHUS_REPORT_CONFIRM), shadowOf(alert).getMessage().toString());
		// Cancelling sends nothing; only the confirmed second attempt stores exactly one report,
		// from 1 about 2.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(info, R.id.wu_button_report);
		awaitDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the report", () -> held(s -> s.reports.size() == 1 && s.reports.get(0)[0] == 1
				&& s.reports.get(0)[1] == 2));
	}

	@Test
	public void leaderboardTypes() {
		login();
		click(mDash, R.id.wu_tab_rank);
		awaitPage(WULeaderboardsDefaultPage.class);
		awaitRows("Challenge");
		tap(0);
		assertEquals("Challenge", awaitPage(WULeaderboardsRankPage.class).getTitle());
	}

	@Test
	public void rankingsWithOwnRankOnlyWhenRanked() {
		relate(s -> {
			Score score = new Score();
			score.playerId = 1;
			score.type = 1;
			score.level = 5;
			// Three days old, this score falls in the weekly board but not the daily one.
			score.time = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
			s.scores.add(score);
		});
		login();
		click(mDash, R.id.wu_tab_rank);
		awaitRows("Challenge");
		tap(0);
		WULeaderboardsRankPage rank = awaitPage(WULeaderboardsRankPage.class);
		awaitRows("1 Alice", "2 Bob");
		// The all-time board uses the seeded scores, in which alice ranks first.
		assertEquals("1 Lv.12 5400", text(rank, R.id.wu_my_rank) + " " + text(rank, R.id.wu_my_level) + " "
				+ text(rank, R.id.wu_my_point));
		assertEquals(View.GONE, rank.findViewById(R.id.wu_my_not_ranked).getVisibility());
		click(rank, R.id.wu_button_weekly);
		awaitRows("1 Bob", "2 Alice");
		assertEquals("2 Lv.5 0", text(rank, R.id.wu_my_rank) + " " + text(rank, R.id.wu_my_level) + " "
				+ text(rank, R.id.wu_my_point));
		click(rank, R.id.wu_button_daily);
		awaitRows("1 Bob");
		// With no daily score, the own-rank row is hidden and the not-ranked label shows instead.
		assertEquals(View.VISIBLE, rank.findViewById(R.id.wu_my_not_ranked).getVisibility());
		assertEquals(View.GONE, rank.findViewById(R.id.wu_my_rank).getVisibility());
		click(rank, R.id.wu_button_weekly); // and back within the second: one board, once
		click(rank, R.id.wu_button_daily);
		// Idling the looper runs posted work, and the wall-clock wait lets replies from the
		// server's threads land; the rows must still be exactly the daily board's.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final long later = System.currentTimeMillis() + 1000;
		await("both answers", () -> System.currentTimeMillis() > later);
		assertEquals(Arrays.asList("1 Bob"), rows());
		// Adapter positions include rows that rows() skips, and Bob sits at position 1.
		tap(1);
		assertEquals("Bob", awaitPage(WUPlayerInfoPage.class).getTitle());
	}

	@Test
	public void matchFriendsOpensTheFriendsTab() {
		login();
		// The dashboard is closed and the looper idled, so WUMatchFriends has to open it afresh.
		WUDashboardDialog.close();
		idle();
		MatchService.WUMatchFriends();
		await("the dashboard", WUDashboardDialog::isVisible);
		// The friends tab's button is disabled because that tab is the one opened.
		assertFalse(mDash.findViewById(R.id.wu_tab_friends).isEnabled());
		awaitPage(WUFriendsDefaultPage.class);
	}

	// --- helpers ---

	private void login() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		mDash = awaitDialog(WUDashboardDialog.class);
	}

	/**
	 * Changes run under the store's monitor, the same one held and the tests' own reads use.
	 */
	private void relate(Consumer<Store> change) {
		synchronized (server.store()) {
			change.accept(server.store());
		}
	}

	private <T> T held(Function<Store, T> query) {
		synchronized (server.store()) {
			return query.apply(server.store());
		}
	}

	private WUContentView content() {
		// The current WUContentView is the first child of the dashboard's content frame.
		return (WUContentView) ((ViewGroup) mDash.findViewById(R.id.wu_content_frame)).getChildAt(0);
	}

	private WUPageView page() {
		return content().getCurrentPage();
	}

	private <T extends WUPageView> T awaitPage(Class<T> type) {
		// Pages load asynchronously, so this polls until the current page has the wanted type.
		await("a " + type.getSimpleName(), () -> type.isInstance(page()));
		return type.cast(page());
	}

	/** A fresh Friends tab, then its right button (WITHUS_ADD). */
	private WUFriendsAddPage addPage() {
		click(mDash, R.id.wu_tab_friends);
		// On the friends tab, the content view's function button opens the add page.
		click(content(), R.id.wu_function);
		return awaitPage(WUFriendsAddPage.class);
	}

	private WUPlayerInfoPage showPlayer(String name) {
		WUFriendsAddPage add = addPage();
		type(add, R.id.wu_edit_name, name);
		click(add, R.id.wu_button_search);
		return awaitPage(WUPlayerInfoPage.class);
	}

	/** The rows of the current page's list: rank (if any) and name, headers included. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListView list = page().findViewById(R.id.wu_list);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter, so it reflects the adapter's data;
			// rows without a name view are skipped, and a rank view adds a prefix.
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.wu_name) != null) {
				rows.add((row.findViewById(R.id.wu_rank) == null ? "" : text(row, R.id.wu_rank) + " ")
						+ text(row, R.id.wu_name));
			}
		}
		return rows;
	}

	private void awaitRows(String... expected) {
		await("rows " + Arrays.toString(expected), () -> Arrays.asList(expected).equals(rows()));
	}

	private void tap(int position) {
		ListView list = page().findViewById(R.id.wu_list);
		// The built row view is passed in, with the position used as the item id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The labels of the player info page's visible buttons, in layout order. */
	private void awaitButtons(String expected) {
		await("buttons " + expected, () -> {
			StringBuilder shown = new StringBuilder();
			for (int id : BUTTONS) {
				// Pages other than player info yield no buttons, so the expected string can only
				// match on a player info page.
				View b = page() instanceof WUPlayerInfoPage ? page().findViewById(id) : null;
				if (b != null && b.getVisibility() == View.VISIBLE) {
					// Visible labels are joined with commas in BUTTONS order; hidden and missing
					// buttons are left out.
					shown.append(shown.length() > 0 ? "," : "").append(((TextView) b).getText());
				}
			}
			return expected.equals(shown.toString());
		});
	}
}
