package com.syverix.slimes;

import static org.junit.Assert.*;

import com.facebook.android.R;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUGateDialog;
import com.syverix.withus.ui.WULoginDialog;

import org.junit.Test;

public class SmokeTest extends JobTestBase {
	@Test
	public void licenceAndLogin() {
		launch(SlimesActivity.class);
		MainActivity.SlimesCheckValidPackage();
		awaitNative("onSuccessPackageCheck()");
		MatchService.WUOpenDashboard();
		WUGateDialog gate = awaitDialog(WUGateDialog.class);
		click(gate, R.id.wu_login);
		WULoginDialog login = awaitDialog(WULoginDialog.class);
		type(login, R.id.wu_edit_id, "alice");
		type(login, R.id.wu_edit_password, "alice123");
		click(login, R.id.wu_login);
		await("dashboard", WUDashboardDialog::isVisible);
		awaitNative("onWUPause()");
	}
}
