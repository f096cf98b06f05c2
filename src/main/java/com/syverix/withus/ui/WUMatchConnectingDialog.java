/*
 * Shows a single tracked dialog with a localized waiting message and a cancel button while a match
 * connects. The static show builds it only if none is tracked, and close dismisses and forgets it.
 * The cancel button, back key and outside touch only report onCanceled to the delegate; the dialog
 * itself stays up until close is called.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.internal.WUResultDelegate;

public class WUMatchConnectingDialog extends Dialog implements View.OnClickListener {
	/**
	 * String resource id, resolved in onCreate with the dialog's context.
	 */
	private int mMessageId;
	private WUResultDelegate mDelegate;
	
	public WUMatchConnectingDialog(Context context, int messageId, WUResultDelegate delegate) {
        super(context, R.style.Dialog);
        mMessageId = messageId;
        mDelegate = delegate;
	}
	
	@Override    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);                     
        setContentView(R.layout.wu_match_connecting);
        
        findViewById(R.id.wu_cancel).setOnClickListener(this);
        
        TextView text = (TextView) findViewById(R.id.wu_message);
        text.setText(getContext().getString(mMessageId));
	}

	@Override
	public void onClick(View v) {
		if (R.id.wu_cancel == v.getId()) {
			mDelegate.onCanceled();
		}
	}
	 
	/**
	 * The back key and a touch outside cancel as the cancel button does.
	 */
	@Override
	public void cancel() {
		mDelegate.onCanceled();
	}

	private static WUMatchConnectingDialog sInstance = null;
	public static void show(Context context, int messageId, WUResultDelegate delegate) {
		if (null == sInstance) {
			sInstance = new WUMatchConnectingDialog(context, messageId, delegate);
			sInstance.show();
		}
	}
	
	public static void close() {
		if (null != sInstance) {
			sInstance.dismiss();
			sInstance = null;
		}
	}

}
