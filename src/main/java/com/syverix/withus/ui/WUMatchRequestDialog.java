/*
 * Asks the user to confirm a match challenge to another player, showing that player's nickname in
 * a non-cancelable dialog. A static field keeps one dialog per context, and dismiss clears it.
 * Confirming closes the dashboard if it is visible, then sends the challenge through the running
 * match service, or starts the service with the opponent's id when none exists, and finally
 * dismisses.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.match.WUMatchService;

public class WUMatchRequestDialog extends Dialog implements View.OnClickListener {
	private final Context mContext;
	private final WUUser mUserInfo;

	/**
	 * Ignores calls while a request dialog is already showing for the same activity.
	 */
	public static void show(Context context, WUUser userInfo) {
		if (null == sInstance || sInstance.mContext != context) {
			sInstance = new WUMatchRequestDialog(context, userInfo);
			sInstance.show();
		}
	}
	
	private static WUMatchRequestDialog sInstance = null;
	/**
	 * Private, so dialogs are created only through show, which keeps the tracked instance in step.
	 */
	private WUMatchRequestDialog(Context context, WUUser userInfo) {
        super(context, R.style.Dialog);
        mContext = context;
        mUserInfo = userInfo;
	}
	
	@Override    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.wu_match_request_dialog);

        setCancelable(false);
        
        TextView text;
        text = (TextView) findViewById(R.id.wu_caption);
        text.setText(String.format(mContext.getString(R.string.WITHUS_CHALLENGE_TO), mUserInfo.getNickname()));

        
        findViewById(R.id.wu_close).setOnClickListener(this);
        findViewById(R.id.wu_challenge).setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void onClickedCancel() {
		dismiss();
	}
	
	private void onClickedChallenge() {		
		if (WUDashboardDialog.isVisible()) {				
			WUDashboardDialog.close();
		}
		
		// With no match service instance yet, the service is started with the opponent's id
		// instead of being asked to challenge directly.
		if (null != WUMatchService.instance()) {
			WUMatchService.instance().challengeTo(mUserInfo.id());
		} else {
			WUInternal.instance().startMatchService(mUserInfo.id());
		}

		dismiss();
	}

	public void dismiss() {
		// Clearing the tracked dialog lets the next show for the same context open a new one.
		sInstance = null;
		
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wu_close :
			onClickedCancel();
			break;
		case R.id.wu_challenge :
			onClickedChallenge();
			break;
		}
	}
}
