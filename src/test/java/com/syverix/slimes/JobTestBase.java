package com.syverix.slimes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUClient;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUGateDialog;
import com.syverix.withus.ui.WULoginDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import withus.server.WithUsServer;

/**
 * Runs a job the way the program does: the WITHUS stand-in on loopback, an edition built through
 * its lifecycle, the main looper run while requests and the match session answer, and the native
 * stand-in's report ("native: ...") read from System.out. Every test shares this one Robolectric
 * configuration, since the native library binds to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTestBase {
	protected WithUsServer server;
	protected ActivityController<? extends MainActivity> controller;
	/**
	 * controller is null whenever no edition is running; endRun relies on that.
	 */
	protected MainActivity activity;

	private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
	private PrintStream mOriginalOut;

	/** The seed the server starts from; tests that need other data override it. */
	protected String seed() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(WithUsServer.SEED_FILE)), "UTF-8");
	}

	@Before
	public void startServer() throws Exception {
		// The app's process dies with its activity (MainActivity.onDestroy); here the JVM lives on,
		// so the dashboard and Facebook session an earlier test left behind are forgotten.
		java.lang.reflect.Field dashboard = WUDashboardDialog.class.getDeclaredField("sInstance");
		dashboard.setAccessible(true);
		dashboard.set(null, null);
		WUFacebook.sInstance = null;
		server = WithUsServer.start(seed());
		// Each test gets its own server; the client reads its URL from this property.
		System.setProperty("withus.server.url", server.url());
		mOriginalOut = System.out;
		final PrintStream original = mOriginalOut;
		// Tees System.out: bytes go to the buffer under its lock, since reports can come from
		// other threads, and still reach the console.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b) {
				synchronized (mOutput) {
					mOutput.write(b);
				}
				original.write(b);
			}
		}, true));
	}

	@After
	public void stopAll() {
		// WITHUS dialogs are singletons cleared on dismiss: none may outlive its test.
		for (int i = 0; i < 3; i++) {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing()) {
					d.dismiss();
				}
			}
			idle();
		}
		// Ends the edition while the server is still up, so requests in flight get answers instead
		// of errors.
		endRun();
		server.stop();
		System.setOut(mOriginalOut);
	}

	/**
	 * Lets the HTTP requests still in flight answer, and what they start, so that no answer reaches
	 * the next test's looper.
	 */
	private void drainRequests() {
		WUInternal wu = WUInternal.instance();
		// Null once WITHUS has been torn down, leaving no client to drain.
		if (wu == null) {
			return;
		}
		try {
			java.lang.reflect.Field executor = WUClient.class.getDeclaredField("mExecutor");
			executor.setAccessible(true);
			final ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(wu.getHttpClient());
			// Each round gives the looper 2 s of clock for delayed work, which may start new
			// requests, then waits until the pool is idle.
			for (int i = 0; i < 3; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				await("the requests in flight", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the running edition as its process would end: answers in flight first, then destroy. */
	private void endRun() {
		if (controller != null) {
			drainRequests();
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity the job finished is already gone
			}
			controller = null;
		}
	}

	/**
	 * Builds the edition's activity through create, start, resume and its first layout, after
	 * ending the one running before (a restart).
	 */
	protected <T extends MainActivity> T launch(Class<T> edition) {
		// Only one edition runs at a time; setup drives create, start, resume and the first
		// layout.
		endRun();
		ActivityController<T> c = Robolectric.buildActivity(edition).setup();
		controller = c;
		activity = c.get();
		idle();
		return c.get();
	}

	/** Logs in through the game's own path: WUOpenDashboard, the gate, the login dialog. */
	protected void openDashboardAs(String userId, String password) {
		MatchService.WUOpenDashboard();
		click(awaitDialog(WUGateDialog.class), R.id.wu_login);
		WULoginDialog login = awaitDialog(WULoginDialog.class);
		type(login, R.id.wu_edit_id, userId);
		type(login, R.id.wu_edit_password, password);
		click(login, R.id.wu_login);
		await("the dashboard", WUDashboardDialog::isVisible);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with its clock, until the condition holds; fails after ten seconds. */
	protected void await(String what, BooleanSupplier condition) {
		// The deadline is wall time; each round advances the looper 50 ms of its clock and sleeps
		// 10 ms so worker threads can progress.
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Runs whatever the last step posted before the caller asserts.
		idle();
	}

	/** What the game has been told so far: the native stand-in's lines. */
	protected String nativeReport() {
		synchronized (mOutput) {
			return mOutput.toString();
		}
	}

	protected void awaitNative(final String call) {
		await("native: " + call, () -> nativeReport().contains("native: " + call));
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected <T extends Dialog> T awaitDialog(final Class<T> type) {
		// Only the latest dialog counts, and it must be showing; an earlier dialog of the same
		// type does not satisfy this.
		await("a " + type.getSimpleName(), () -> type.isInstance(latestDialog()) && latestDialog().isShowing());
		return type.cast(latestDialog());
	}

	/** A view of a dialog, or of any view tree, by id. */
	private static View find(Object where, int id) {
		// Anything other than a Dialog is cast to View and throws if it is not one.
		View v = where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((View) where).findViewById(id);
		assertNotNull("view " + id, v);
		return v;
	}

	protected void click(Object where, int id) {
		find(where, id).performClick();
		idle();
	}

	protected void type(Object where, int id, String text) {
		((TextView) find(where, id)).setText(text);
	}

	protected static String text(Object where, int id) {
		return ((TextView) find(where, id)).getText().toString();
	}

	/** How many times the game has been told this call. */
	protected int count(String call) {
		// The quoted pattern matches parentheses literally; limit -1 keeps trailing empty pieces,
		// so "native: a() native: a()" splits into 3 pieces and counts 2.
		return nativeReport().split(java.util.regex.Pattern.quote("native: " + call), -1).length - 1;
	}

	/** The text of the latest WITHUS notification (a custom toast), or null. */
	protected String notification() {
		Toast toast = ShadowToast.getLatestToast();
		// A toast without a custom view is not a WITHUS notification.
		if (toast == null || toast.getView() == null) {
			return null;
		}
		TextView text = toast.getView().findViewById(R.id.wu_message);
		return text == null ? null : text.getText().toString();
	}

	protected void awaitNotification(final String text) {
		await("notification " + text, () -> text.equals(notification()));
	}

	protected String string(int id, Object... args) {
		return activity.getString(id, args);
	}
}
