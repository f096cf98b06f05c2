/*
 * Content view for the default tab; setDefaultView pushes a WUDefaultPage as its page.
 */
package com.syverix.withus.ui;

import android.content.Context;

public class WUDefaultView extends WUContentView { 
	
	WUDefaultView(Context context) {
		super(context);
	}
	
	public void setDefaultView() {
		this.pushPage(new WUDefaultPage(this.mDashboard, this));
	}
}
