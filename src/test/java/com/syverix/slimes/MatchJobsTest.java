/*
 * Runs the app's match flow under Robolectric. The app logs in as alice through the gate and login
 * dialogs, while Peer speaks the framed match protocol as bob over a raw socket to the same match
 * server. Tests call the static MatchService entry points in the order the native game would. They
 * wait for each native callback with awaitNative and read or write bob's messages in the order the
 * server relays them. Server state lives in the shared store, which tests lock before reading or
 * changing it.
 */
package com.syverix.slimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.slimes.google.lite.SlimesGoogleLiteActivity;
import com.syverix.withus.WUUser;
import com.syverix.withus.match.WUMatchService;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUGateDialog;
import com.syverix.withus.ui.WULoginDialog;
import com.syverix.withus.ui.WUMatchConnectingDialog;
import com.syverix.withus.ui.WUMatchInvitedDialog;
import com.syverix.withus.ui.WUMatchRequestDialog;
import com.syverix.withus.ui.WUNotiDialog;
import com.syverix.withus.ui.WUSignupDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;

import withus.server.WithUsServer;

/**
 * Match jobs: the app plays alice (id 1) against bob (id 2), a plain client on the match
 * protocol, both on the stand-in's match server.
 */
public class MatchJobsTest extends JobTestBase {
	/** The opponent: u16 LE length, then u16 LE message id and a little-endian payload. */
	static class Peer {
		final Socket socket;
		final DataInputStream in;

		Peer(int port, int playerId) throws IOException {
			socket = new Socket("127.0.0.1", port);
			// A ten-second read timeout makes a message that never arrives fail the test with an
			// exception instead of blocking it forever.
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			// The handshake order is fixed: the server speaks first with 1001, bob answers 1002
			// with his player id, and 1003 must carry result 0.
			expect(1001);
			send(1002, playerId);
			assertEquals(0, expect(1003).getInt());
		}

		/** Sends a message; each value is written by its type (Byte, Short, Integer). */
		void send(int id, Object... values) throws IOException {
			// Every message must fit in 64 bytes, including the two leading bytes reserved for the
			// length.
			ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
			// The length is written as 0 for now and patched once the payload size is known.
			b.putShort((short) 0).putShort((short) id);
			for (Object v : values) {
				if (v instanceof Byte) b.put((Byte) v);
				else if (v instanceof Short) b.putShort((Short) v);
				else b.putInt((Integer) v);
			}
			// The length counts the id and payload but not the length field itself; send(2016, 1)
			// fills 2+2+4 = 8 bytes, so the length is 6.
			b.putShort(0, (short) (b.position() - 2));
			// Only the filled bytes are written, not the whole 64-byte array.
			socket.getOutputStream().write(b.array(), 0, b.position());
		}

		/** Reads the next message, which must be id, and returns its payload. */
		ByteBuffer expect(int id) throws IOException {
			// Shift binds tighter than OR, so this is low byte plus high byte times 256; bytes 06
			// 00 give a body of 6 bytes.
			byte[] body = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
			in.readFully(body);
			ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			// Masking reads the id as unsigned, and the returned buffer is left positioned just
			// past the id at the payload.
			assertEquals("message", id, b.getShort() & 0xFFFF);
			return b;
		}

		static String string(ByteBuffer b) {
			// Strings are a signed 16-bit length followed by that many UTF-8 bytes, and reading
			// one advances b past it.
			byte[] s = new byte[b.getShort()];
			b.get(s);
			return new String(s, StandardCharsets.UTF_8);
		}
	}

	/** The plain seed, with alice and bob friends, alice 10 exp short of level 4, no lite matches a day. */
	@Override
	protected String seed() throws Exception {
		// Each replace edits the seed's JSON text, so if the exact text is absent it changes
		// nothing and the test runs on the plain seed.
		return super.seed().replace("\"exp\": 240", "\"exp\": 290").replace("\"liteMatchesPerDay\": 3", "\"liteMatchesPerDay\": 0")
				.replace("\"friends\": []", "\"friends\": [[1, 2]]");
	}

	/** The native game starts the match service; alice logs in through the gate. */
	private WUMatchConnectingDialog startMatchAsAlice() {
		// Starting the service shows the gate. The connecting dialog returned here appears only
		// after the login form is submitted.
		MatchService.WUMatchStartService();
		click(awaitDialog(WUGateDialog.class), R.id.wu_login);
		WULoginDialog login = awaitDialog(WULoginDialog.class);
		type(login, R.id.wu_edit_id, "alice");
		type(login, R.id.wu_edit_password, "alice123");
		click(login, R.id.wu_login);
		return awaitDialog(WUMatchConnectingDialog.class);
	}

	/** Alice waits in the queue and bob registers: the two are paired. */
	private Peer pair() throws IOException {
		launch(SlimesActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		// Alice registers before bob connects, so she is the one already waiting when he arrives.
		MatchService.WUMatchRegister();
		awaitNative("onWUMatchRegistered()");
		Peer bob = new Peer(server.match().port(), 2);
		// Bob registers with 2001: a zero byte and a zero int.
		bob.send(2001, (byte) 0, 0);
		// The reply is a result int (0) followed by the master's player id.
		ByteBuffer registered = bob.expect(2001);
		assertEquals(0, registered.getInt());
		assertEquals("master: alice, who waited", 1, registered.getInt());
		// 2002 introduces the other player: her id, then her length-prefixed name.
		ByteBuffer alice = bob.expect(2002);
		assertEquals(1, alice.getInt());
		assertEquals("Alice", Peer.string(alice));
		// 2005 is only required to arrive; its payload is not checked.
		bob.expect(2005);
		awaitNative("onWUMatchEnterPlayer(2)");
		awaitNative("onWUMatchCompleted()");
		return bob;
	}

	/** Alice logs in, opens bob's info from her friends and taps its challenge button. */
	private WUMatchRequestDialog challengeBob() {
		launch(SlimesActivity.class);
		openDashboardAs("alice", "alice123");
		View root = awaitDialog(WUDashboardDialog.class).getWindow().getDecorView();
		click(root, R.id.wu_tab_friends);
		ListView friends = root.findViewById(R.id.wu_list);
		// The list fills asynchronously, so the test polls until a WUUser row shows up before
		// clicking it.
		await("bob among alice's friends", () -> userRow(friends) >= 0);
		friends.performItemClick(null, userRow(friends), 0);
		await("bob's challenge button", () -> root.findViewById(R.id.wu_challenge) != null
				&& root.findViewById(R.id.wu_challenge).isShown());
		click(root, R.id.wu_challenge);
		return awaitDialog(WUMatchRequestDialog.class);
	}

	/**
	 * Returns the first adapter position holding a WUUser, which skips header rows, or -1 when
	 * there is no adapter or no such row.
	 */
	private static int userRow(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof WUUser) return i;
		}
		return -1;
	}

	@Test
	public void startMatchService() {
		launch(SlimesActivity.class);
		WUMatchConnectingDialog connecting = startMatchAsAlice();
		// While the login is in flight, the connecting dialog shows the connecting-to-match
		// message.
		assertEquals(string(R.string.WITHUS_CONNECTING_TO_MATCH), text(connecting, R.id.wu_message));
		awaitNative("onWUMatchLoginSucceeded()");
		assertTrue(server.match().isConnected(1));
		assertFalse(connecting.isShowing());
		// Logging in through the gate must not also be reported as a failed connection.
		assertFalse("the gate's login is no cancel", nativeReport().contains("onWUMatchConnectionFailed"));
	}

	@Test
	public void signUpFromTheMatchGateIsNoCancel() {
		launch(SlimesActivity.class);
		MatchService.WUMatchStartService();
		click(awaitDialog(WUGateDialog.class), R.id.wu_signup);
		click(awaitDialog(WUSignupDialog.class), R.id.wu_close);
		awaitNative("onWUMatchConnectionFailed()");
		// Closing the signup dialog counts as the cancel, and it must be reported exactly once.
		assertEquals("one result: the signup's cancel", 1, count("onWUMatchConnectionFailed()"));
	}

	@Test
	public void stopMatchService() {
		launch(SlimesActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		MatchService.WUMatchStopService();
		await("the match connection closed", () -> !server.match().isConnected(1));
		// After stopping, the service singleton is cleared.
		assertNull(WUMatchService.instance());
		// A requested stop is not reported as a disconnect.
		assertFalse(nativeReport().contains("onWUMatchDisconnected"));
	}

	@Test
	public void challengeFromPlayerInfo() throws IOException {
		// Bob connects before the challenge so the server can deliver alice's 2016 to him.
		Peer bob = new Peer(server.match().port(), 2);
		challengeBob();
		WUMatchRequestDialog request = challengeBob(); // after a restart while the request shows
		// The request dialog must be bound to the activity current after the second challengeBob,
		// not the first one.
		assertSame(activity, ((ContextWrapper) request.getContext()).getBaseContext());
		assertEquals(string(R.string.WITHUS_CHALLENGE_TO, "Bob"), text(request, R.id.wu_caption));
		click(request, R.id.wu_challenge);
		assertFalse(WUDashboardDialog.isVisible());
		awaitNative("onWUMatchLoginSucceeded()");
		MatchService.WUMatchPreparedScene();
		// 2016 to bob carries 0, alice's id 1, her name, then one more int that bob echoes back.
		ByteBuffer challenge = bob.expect(2016);
		assertEquals(0, challenge.getInt());
		assertEquals(1, challenge.getInt());
		assertEquals("Alice", Peer.string(challenge));
		// Bob accepts with 2017: 0, followed by the int read from the challenge.
		bob.send(2017, 0, challenge.getInt());
		awaitNative("onWUMatchRegistered()");
		awaitNative("onWUMatchEnterPlayer(2)");
		awaitNative("onWUMatchCompleted()");
	}

	@Test
	public void answerChallenge() throws IOException {
		launch(SlimesActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		Peer bob = new Peer(server.match().port(), 2);
		// Here bob challenges alice, naming her id 1.
		bob.send(2016, 1);
		WUMatchInvitedDialog invited = awaitDialog(WUMatchInvitedDialog.class);
		assertEquals(string(R.string.WITHUS_CHALLENGE_FROM, "Bob"), text(invited, R.id.wu_caption));
		click(invited, R.id.wu_accept);
		assertFalse(invited.isShowing());
		ByteBuffer registered = bob.expect(2001);
		assertEquals(0, registered.getInt());
		// When a challenge is accepted, the challenger is master rather than whoever waited.
		assertEquals("master: bob, the challenger", 2, registered.getInt());
		assertEquals(1, bob.expect(2002).getInt());
		bob.expect(2005);
		awaitNative("onWUMatchRegistered()");
		awaitNative("onWUMatchEnterPlayer(2)");
		awaitNative("onWUMatchCompleted()");

		// Starting takes both sides: alice calls WUMatchStart, bob sends 2006, and only then does
		// the server send bob 2007 and tell the game onWUMatchStart.
		MatchService.WUMatchStart();
		bob.send(2006);
		bob.expect(2007);
		awaitNative("onWUMatchStart()");
	}

	@Test
	public void queue() throws IOException {
		Peer bob = pair();
		awaitNative("onWUMatchUpdateOtherPlayerPhoto()");
		// The opponent's photo is written to the app's files directory before the native side is
		// told.
		assertTrue(new File(activity.getFilesDir(), "wu_other_photo.png").length() > 0);
		MatchService.WUMatchUnregister();
		ByteBuffer left = bob.expect(2015);
		assertEquals(1, left.getInt());
		// Leaving by unregistering reaches bob as 2015 with alice's id and cause byte 1.
		assertEquals("cause: left", 1, left.get());
	}

	@Test
	public void play() throws IOException {
		Peer bob = pair();
		MatchService.WUMatchReportPrepared();
		// Once both sides report prepared (alice's call, bob's 2007), the server echoes 2007 to
		// bob and then sends 2008.
		bob.send(2007);
		bob.expect(2007);
		ByteBuffer start = bob.expect(2008);
		// 2008 begins with a byte 1; its following int is passed on as the second argument of
		// onWUMatchPlayStart.
		assertEquals(1, start.get());
		awaitNative("onWUMatchStart()");
		awaitNative("onWUMatchPlayStart(1, " + start.getInt() + ")");

		// Only the first argument crosses the wire; bob's 2009 holds the 5 and nothing more.
		MatchService.WUMatchPlayState(5, 3);
		ByteBuffer state = bob.expect(2009);
		assertEquals(5, state.getInt());
		assertFalse("the level is dropped", state.hasRemaining());
		MatchService.WUMatchSendSlimes(4);
		MatchService.WUMatchSendFieldState(1);
		// Each send becomes a 2010 to bob, in call order: the short 6, a short sub-id (100 for
		// slimes, 101 for field state) and the int value.
		for (int[] sent : new int[][] { { 100, 4 }, { 101, 1 } }) {
			ByteBuffer t = bob.expect(2010);
			assertEquals(6, t.getShort());
			assertEquals(sent[0], t.getShort());
			assertEquals(sent[1], t.getInt());
		}
		// Messages from bob travel the same way back, and a bare 2009 surfaces natively as play
		// state 7 with level 0.
		bob.send(2009, 7);
		bob.send(2010, (short) 6, (short) 100, 9);
		bob.send(2010, (short) 6, (short) 101, 0);
		awaitNative("onWUMatchPlayState(7, 0)");
		awaitNative("onWUMatchSlimesSnuggled(9)");
		awaitNative("onWUMatchFieldState(0)");

		MatchService.WUMatchPlayEnd();
		awaitNative("onWUMatchPlayResult(1)");
		// After alice ends the play, bob receives 2012 with a first byte of 2.
		assertEquals(2, bob.expect(2012).get());
		MatchService.WUMatchPlayResultConfirm();
		bob.send(2012);
		awaitNative("onWUMatchReward(1)");
		// The reward lifts alice to level 4, and a notification says so.
		awaitNotification(string(R.string.WITHUS_MATCH_LEVEL_UP, 4));
		// Result and reward each need confirming from both sides; 2014 to bob comes only after
		// both confirm 2013.
		assertEquals(2, bob.expect(2013).get());
		MatchService.WUMatchRewardConfirm();
		bob.send(2013);
		bob.expect(2014);
		awaitNative("onWUMatchEnd()");
		// The server may write the store from its own threads, so it is read under the store's
		// lock; the totals are the seeded values plus this one match.
		synchronized (server.store()) {
			WithUsServer.Player alice = server.store().player(1);
			assertEquals(7, alice.win);
			assertEquals(4, alice.level);
			assertEquals(4, server.store().player(2).lose);
		}
	}

	@Test
	public void noNetworkThenCancelConnecting() {
		launch(SlimesActivity.class);
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// The mobile network info is kept so it can be restored for the second half of the test.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With no mobile network, starting the service fails at once with a notice and no dialog.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		MatchService.WUMatchStartService();
		awaitNotification(string(R.string.WITHUS_COULD_NOT_FIND_AVAILABLE_NEWORK_DEVICE));
		awaitNative("onWUMatchConnectionFailed()");

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		WUMatchConnectingDialog connecting = startMatchAsAlice();
		// The failure count is taken before the cancel so only the cancel's report is counted.
		int failed = count("onWUMatchConnectionFailed()");
		click(connecting, R.id.wu_cancel);
		assertFalse(connecting.isShowing());
		assertEquals(failed + 1, count("onWUMatchConnectionFailed()"));
		// Advancing the main looper by two seconds lets posted work run before checking that the
		// service was torn down without ever logging in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(WUMatchService.instance());
		assertFalse(nativeReport().contains("onWUMatchLoginSucceeded"));
	}

	@Test
	public void disconnectConnectFailureAndListFailure() {
		launch(SlimesActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		// Stopping only the match server drops alice's live connection, which reports a disconnect
		// and shows a notice.
		server.match().stop();
		awaitNative("onWUMatchDisconnected()");
		awaitNotification(string(R.string.WITHUS_DISCONNECTED));

		int failed = count("onWUMatchConnectionFailed()");
		// Restarting with the match server down fails the connection and adds exactly one failure
		// report.
		MatchService.WUMatchStartService();
		awaitNotification(string(R.string.WITHUS_CONNECTION_FAILED));
		assertEquals(failed + 1, count("onWUMatchConnectionFailed()"));

		// With the whole server down, the failure shows a notice dialog whose web view loads the
		// server's match error page, and it adds a second failure report.
		server.stop();
		MatchService.WUMatchStartService();
		WUNotiDialog notice = awaitDialog(WUNotiDialog.class);
		assertEquals(server.url() + "/match/error_notices.html",
				shadowOf((WebView) notice.findViewById(R.id.wu_webview)).getLastLoadedUrl());
		assertEquals(failed + 2, count("onWUMatchConnectionFailed()"));
	}

	@Test
	public void registerFailures() {
		launch(SlimesActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		MatchService.WUMatchRegister();
		awaitNative("onWUMatchRegistered()");
		// Registering twice gives the already-registered notice and failure code 106.
		MatchService.WUMatchRegister();
		awaitNotification(string(R.string.WITHUS_MATCH_ALREADY_REGISTERED));
		awaitNative("onWUMatchFailedRegister(106)");

		MatchService.WUMatchStopService();
		await("the match connection closed", () -> !server.match().isConnected(1));
		synchronized (server.store()) {
			// Removing alice from the store under its lock makes the next login fail.
			server.store().players.remove(1);
		}
		MatchService.WUMatchStartService();
		awaitNative("onWUMatchLoginFailed()");
		// Registering without a logged-in session gives the generic notice and code -1.
		MatchService.WUMatchRegister();
		awaitNotification(string(R.string.WITHUS_FAILED_TO_REGISTER_FOR_MATCH));
		awaitNative("onWUMatchFailedRegister(-1)");
	}

	@Test
	public void liteEditionHasLimitedPlay() {
		// The lite activity, with liteMatchesPerDay set to 0 in the seed, refuses registration
		// with code 108.
		launch(SlimesGoogleLiteActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		MatchService.WUMatchRegister();
		awaitNotification(string(R.string.WITHUS_MATCH_LIMITED_PLAY));
		awaitNative("onWUMatchFailedRegister(108)");
	}

	@Test
	public void rejectedChallenge() throws IOException {
		launch(SlimesActivity.class);
		startMatchAsAlice();
		awaitNative("onWUMatchLoginSucceeded()");
		Peer bob = new Peer(server.match().port(), 2);
		// Bob waits in the queue before he challenges alice.
		bob.send(2001, (byte) 0, 0);
		bob.expect(2001);
		bob.send(2016, 1);
		WUMatchInvitedDialog invited = awaitDialog(WUMatchInvitedDialog.class);
		// Closing the invitation declines it, so alice is never registered into a match.
		click(invited, R.id.wu_close);
		assertFalse(invited.isShowing());
		assertFalse(nativeReport().contains("onWUMatchRegistered"));
		// the refused challenger waits in the queue again, so alice's registration meets him
		MatchService.WUMatchRegister();
		assertEquals(1, bob.expect(2002).getInt());
		awaitNative("onWUMatchEnterPlayer(2)");
	}

	@Test
	public void opponentLeaves() throws IOException {
		Peer bob = pair();
		// Dropping bob's socket mid-match reaches alice as a notice and onWUMatchUnregistered(1).
		bob.socket.close();
		awaitNotification(string(R.string.WITHUS_MATCH_YOUR_OPPONENT_HAS_LEFT));
		awaitNative("onWUMatchUnregistered(1)");
	}
}
