/*
 * Static entry point for the WithUs features. initialize and uninitialize go to WUInternal's
 * static methods. Every other call except log forwards to the object returned by
 * WUInternal.instance().
 */
package com.syverix.withus;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.match.WUMatchService;

public class WithUs {
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;

	public static final String EXTRA_VISIBILITY = "com.syverix.withus.VISIBILITY";
	public static final String ACTION_WITHUS_DASHBOARD_VISIBILITY = "com.syverix.withus.WITHUS_DASHBOARD_VISIBILITY";

	private static final boolean DEVELOPMENT_LOGGING_ENABLED = false;
	
	public static void initialize(Activity activity, WUConnectionInfo connectionInfo, WUMatchService.Interface matchInterface) {
		WUInternal.initialize(activity, connectionInfo, matchInterface);
	}
	
	public static void uninitialize() {
		WUInternal.uninitialize();
	}
	
	public static boolean delegateActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Results are forwarded only while the dashboard is visible. Otherwise false is returned
		// without forwarding.
		if (WUInternal.instance().isDashboardVisible()) {
			return WUInternal.instance().delegateActivityResult(requestCode,
					resultCode, data);
		} else {
			return false;
		}
	}

	public static void tryLogin() {
		WUInternal.instance().tryLogIn();
	}

	public static void openDashboard(Activity activity) {
		WUInternal.instance().openDashboard(activity);
	}

	public static boolean startMatchService() {
		return WUInternal.instance().startMatchService();
	}

	public static void stopMatchService() {
		WUInternal.instance().stopMatchService();
	}

	/**
	 * The handler and the two message codes pass unchanged to WUInternal.friendsDialog.
	 */
	public static void showMatchFriendsDialog(Handler handler, int msgOpen,
			int msgClose) {
		WUInternal.instance()
				.friendsDialog(handler, msgOpen, msgClose);
	}

	public static void showGuide() {
		WUInternal.instance().showGuide();
	}

	public static void logOut() {
		WUInternal.instance().logOut();
	}
	
	/**
	 * The body is empty, so calls have no effect.
	 */
	public static void log(String tag, String message) {
	}
}
