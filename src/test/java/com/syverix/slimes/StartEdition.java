package com.syverix.slimes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syverix.slimes.google.lite.SlimesGoogleLiteActivity;
import com.syverix.slimes.tstore.SlimesTStoreActivity;
import com.syverix.slimeslite.SlimesTStoreLiteActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start command (see README): starts the WITHUS stand-in, builds one edition's activity
 * through its lifecycle, makes the native calls named in -Dcalls in order (as the game would),
 * prints what the native side is told, and writes target/start-EDITION.png of the window and
 * target/start-EDITION-dialog.png of the open dialog, if any.
 * Run as: mvn test -Dtest=StartEdition -Dedition=full|google-lite|tstore|tstore-lite [-Dcalls=A,B]
 */
public class StartEdition extends JobTestBase {
	@Test
	public void start() throws Exception {
		String edition = System.getProperty("edition", "full");
		// Any other value, including none, starts the full edition.
		Class<? extends MainActivity> type = edition.equals("google-lite") ? SlimesGoogleLiteActivity.class
				: edition.equals("tstore") ? SlimesTStoreActivity.class
				: edition.equals("tstore-lite") ? SlimesTStoreLiteActivity.class : SlimesActivity.class;
		System.out.println("WITHUS stand-in at " + server.url() + "; starting " + type.getName());
		Activity started = launch(type);

		// An empty property splits into one empty name, which is skipped.
		for (String call : System.getProperty("calls", "").split(",")) {
			if (call.isEmpty()) {
				continue;
			}
			System.out.println("call: " + call);
			try {
				// Tries MainActivity first, then MatchService. A name found in neither fails the
				// run with NoSuchMethodException.
				MainActivity.class.getMethod(call).invoke(null);
			} catch (NoSuchMethodException e) {
				MatchService.class.getMethod(call).invoke(null);
			}
			// Waits three real seconds after each call so its effects can show.
			final long until = System.currentTimeMillis() + 3000;
			await(call, () -> System.currentTimeMillis() > until);
		}

		save(started.getWindow().getDecorView(), new File("target/start-" + edition + ".png"));
		Dialog dialog = latestDialog();
		if (dialog != null && dialog.isShowing()) {
			save(dialog.getWindow().getDecorView(), new File("target/start-" + edition + "-dialog.png"));
		}
		System.out.println("finished: " + started.isFinishing());
	}

	private static void save(View view, File file) throws Exception {
		// A window that was never laid out is measured 480 wide and at most 800 high.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}
}
