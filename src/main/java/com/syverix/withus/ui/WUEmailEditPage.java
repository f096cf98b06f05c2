/*
 * Page for changing the local user's email address. The field starts out holding the current
 * address, and the save action sends the field's text in an account request.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUEmailEditPage extends WUPageView {	
	private final WUUser mUserInfo;
	
	private final EditText mEMail;
	
	public WUEmailEditPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_CHANGE_EMAIL), contentView);
		this.addView(this.mDashboard.getLayoutInflater().inflate(R.layout.wu_email_edit_page, null));
		
		mUserInfo = WUInternal.instance().getLocalUser();
		
		mEMail = (EditText)findViewById(R.id.wu_email);
		
		mEMail.setText(mUserInfo.getEmail());
	}
	
	public void onActive() {
		super.onActive();
		mContentView.enableRightButton(mDashboard.getString(R.string.WITHUS_SAVE));
	}
	
	/**
	 * The text is sent exactly as typed. The loading view stays up until the reply. Success pops
	 * the page; failure shows the server's error message at the top and leaves the page open for
	 * another try.
	 */
	protected void onClickedFunction() {
		String eMail = mEMail.getText().toString();
		
		showLoadingView();
		
		WUAccountRequest request = new WUAccountRequest();
		request.updateEmail(eMail, new WUJSONRequestDelegate() {
			public void onSuccess(JSONObject jsonResult) {
				WUEmailEditPage.this.hideLoadingView();
				
				// Close this window
				WUEmailEditPage.this.mContentView.popPage(); }
		
			public void onFailure(JSONObject jsonResult, String errorMsg) {
				WUNotification.showNotification(errorMsg, Gravity.TOP);  
				WUEmailEditPage.this.hideLoadingView(); }	
		});
	}
}
