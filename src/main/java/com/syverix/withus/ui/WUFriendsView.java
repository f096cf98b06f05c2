/*
 * The content view for the friends section; its first page is a WUFriendsDefaultPage that uses
 * this view as its container, and key presses go straight to WUContentView.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public class WUFriendsView extends WUContentView {

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	WUFriendsView(Context context) {
		super(context);
	}

	@Override
	public void setDefaultView() {
		pushPage(new WUFriendsDefaultPage(mDashboard,this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
