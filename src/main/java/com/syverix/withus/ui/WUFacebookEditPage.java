/*
 * Page that links or unlinks Facebook. It shows whichever of the enable and disable buttons fits
 * the current login state, and refreshes them after every login attempt or logout.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.View;

import com.facebook.android.R;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUResultDelegate;

public class WUFacebookEditPage extends WUPageView implements View.OnClickListener {
	/**
	 * Exactly one of the two buttons is visible at a time, chosen from WUFacebook.isEnabled().
	 */
	private void updateButtonStatus() {
		if(WUFacebook.isEnabled()) {
			this.findViewById(R.id.wu_enable).setVisibility(View.GONE);
			this.findViewById(R.id.wu_disable).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.wu_enable).setVisibility(View.VISIBLE);
			this.findViewById(R.id.wu_disable).setVisibility(View.GONE);
		}
	}
	
	public WUFacebookEditPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.APPLICATION_NAME), contentView);
		this.addView(this.mDashboard.getLayoutInflater().inflate(R.layout.wu_facebook_edit_page, null));
		// Set ui elements
		findViewById(R.id.wu_enable).setOnClickListener(this);
		findViewById(R.id.wu_disable).setOnClickListener(this);
		updateButtonStatus();
	}
	
	public void onActive() {
		super.onActive();
	}
	
	private void onClickedEnable() {
		showLoadingView();
		
		// Each callback touches views, so its work is posted through runOnUiThread. All three
		// outcomes hide the loader and refresh the buttons; only success also pops the page.
		WUFacebook.login(mDashboard, new WUResultDelegate() {
			public void onSuccess() {
				WUInternal.instance().runOnUiThread(new Runnable() {
					public void run() { 
						WUFacebookEditPage.this.hideLoadingView(); 
						WUFacebookEditPage.this.updateButtonStatus(); 
								
						mContentView.popPage();}
				});
			} public void onFailed() {
				WUInternal.instance().runOnUiThread(new Runnable() {
					public void run() { 
						WUFacebookEditPage.this.hideLoadingView(); 
						WUFacebookEditPage.this.updateButtonStatus(); }
				});
			}
			public void onCanceled() {
				WUInternal.instance().runOnUiThread(new Runnable() {
					public void run() { 
						WUFacebookEditPage.this.hideLoadingView(); 
						WUFacebookEditPage.this.updateButtonStatus(); }
				});
			}
		});
	}
	
	private void onClickedDisable() {
		// Logout happens without a loading view, and the buttons are refreshed straight after it.
		WUFacebook.logout();
		updateButtonStatus();
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.wu_enable:
			onClickedEnable();
			break;	
		case R.id.wu_disable:
			onClickedDisable();
			break;	
			default:
				break;
		}
	}
}
