/*
 * Starts the leaderboards section: setDefaultView pushes the category list page onto this view.
 */
package com.syverix.withus.ui;

import android.content.Context;

public class WULeaderboardsView extends WUContentView {
	WULeaderboardsView(Context context) {
		super(context);
	}

	@Override
	public void setDefaultView() {
		pushPage(new WULeaderboardsDefaultPage(mDashboard, this));
	}
}
