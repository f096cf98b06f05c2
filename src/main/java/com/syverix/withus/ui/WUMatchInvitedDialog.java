/*
 * Shows a non-cancelable dialog naming the player who sent a match challenge, with accept and
 * close buttons. Accepting sets a flag, tells the match service to accept the challenge by its
 * server id, and then dismisses. Any dismiss without that flag rejects the challenge instead.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.match.WUMatchService;

public class WUMatchInvitedDialog extends Dialog implements View.OnClickListener {
	/**
	 * Must be set before dismiss runs; otherwise dismiss sends a reject after the accept.
	 */
	private boolean mAccepted;
	private final Context mContext;
	private final int mPlayerId;
	private final String mName;
	/**
	 * Identifies the challenge in both the accept and the reject calls to the match service.
	 */
	private final int mServerId;

	public WUMatchInvitedDialog(Context context, int playerId, String name, int serverId) {
        super(context, R.style.Dialog);
        mAccepted = false;
        mContext = context;
        mPlayerId = playerId;
        mName = name;
        mServerId = serverId;
	}
	
	@Override    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.wu_match_invited_dialog);

        // The back key and outside touches are turned off, so the user answers through the
        // buttons.
        setCancelable(false);
        
        findViewById(R.id.wu_close).setOnClickListener(this);
        findViewById(R.id.wu_accept).setOnClickListener(this);
        
        TextView text = (TextView) findViewById(R.id.wu_caption);
        text.setText(String.format(mContext.getString(R.string.WITHUS_CHALLENGE_FROM), mName));
	}
	
    public void dismiss() {  
    	if (false == mAccepted) {
    		WUMatchService.instance().rejectChallenge(mServerId);
    	}
    	
    	super.dismiss();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void onClickedClose() {
    	dismiss();
    }
    
    private void onClickedAccept() {
    	mAccepted = true;
    	WUMatchService.instance().acceptChallenge(mServerId);
    	dismiss();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wu_close :
			onClickedClose();
			break;
		case R.id.wu_accept :
			onClickedAccept();
			break;
		}
	}
	
	
}
