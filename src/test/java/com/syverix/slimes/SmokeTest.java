package com.syverix.slimes;

import org.junit.Test;

public class SmokeTest extends JobTestBase {
	@Test
	public void licenceAndLogin() {
		launch(SlimesActivity.class);
		MainActivity.SlimesCheckValidPackage();
		awaitNative("onSuccessPackageCheck()");
		openDashboardAs("alice", "alice123");
		awaitNative("onWUPause()");
	}
}
