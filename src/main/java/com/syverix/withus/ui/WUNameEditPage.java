/*
 * Dashboard page that edits the local user's nickname. The field is filled from the local user
 * when the page is built, and activating the page shows a save button on the content view's right
 * side. The function handler sends the field's text as the new name and shows a loading view while
 * waiting. Failure shows the server message at the top and keeps the page; success pops it.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUNameEditPage extends WUPageView {
	private final WUUser mUserInfo;
	private final EditText mName;
	
	@Override
	public void onActive() {
		super.onActive();
		
		mContentView.enableRightButton(mDashboard.getString(R.string.WITHUS_SAVE));
	}

	public WUNameEditPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_CHANGE_NAME), contentView);
		        
        View view = mDashboard.getLayoutInflater().inflate(R.layout.wu_name_edit_page, null);
        addView(view);
        
        mUserInfo = WUInternal.instance().getLocalUser();        
        mName = (EditText) findViewById(R.id.wu_name);

		mName.setText(mUserInfo.getNickname());
	}
	

	/**
	 * Sends the text as typed; empty or unchanged names are not filtered here.
	 */
	protected void onClickedFunction() {
		String name = mName.getText().toString();
        
        showLoadingView();
        
        WUAccountRequest request = new WUAccountRequest();
        request.updateName(name, new WUJSONRequestDelegate() {
			@Override
			public void onFailure(JSONObject jsonResult, String message) {
				WUNotification.showNotification(message, Gravity.TOP);
				hideLoadingView();
			}

			@Override
			public void onSuccess(JSONObject jsonResult) {
				hideLoadingView();
				
				mContentView.popPage();
			}
		});
	}
	 
}
