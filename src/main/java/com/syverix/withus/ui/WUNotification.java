/*
 * Shows a custom toast whose text is given either as a string or as a string resource id, placed
 * at a chosen gravity with a fixed vertical offset of 120. The static helpers build and show one
 * in a single call. show posts the work to the UI thread through WUInternal; there createView
 * inflates the layout, resolves the resource id if one is set and fills in the text before the
 * toast is built.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.syverix.withus.internal.WUInternal;

public class WUNotification {
	private int mPos;	
	private String mMessage;	
	private int mMessageId;
	private int mDuration;
	
	protected Toast mToast;
	protected View mDisplayView;
	
	protected String getMessage() {
		return mMessage;
	}
	
	public static void showNotification(String message, int pos) {
		new WUNotification(message, pos).show();
	}
	
	public static void showNotification(int messageId, int pos) {
		new WUNotification(messageId, pos).show();
	}
	
	public static void showNotification(int messageId, int pos, int duration) {
		new WUNotification(messageId, pos, duration).show();
	}
	
	public WUNotification(String message, int pos) {
		mMessage = message;
		mMessageId = 0;
		mPos = pos;
		// Defaults to a long toast unless the three-argument constructor is used.
		mDuration = Toast.LENGTH_LONG;
	}

	public WUNotification(int messageId, int pos) {
		mMessage = "";
		mMessageId = messageId;
		mPos = pos;
		mDuration = Toast.LENGTH_LONG;
	}
	
	public WUNotification(int messageId, int pos, int duration) {
		mMessage = "";
		mMessageId = messageId;
		mPos = pos;
		mDuration = duration;
	}
	
	protected boolean createView() {
		LayoutInflater in = (LayoutInflater) WUInternal.instance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		mDisplayView = in.inflate(R.layout.wu_notification, null);		
		// A resource id above 0 takes precedence; the string constructor sets the id to 0, so its
		// message is kept.
		if (mMessageId > 0) {			
			mMessage = WUInternal.instance().getContext().getString(mMessageId);
		}

		TextView text = (TextView) mDisplayView.findViewById(R.id.wu_message);
		text.setText(getMessage());
		return true;
	}

	
	public void show() {
		WUInternal.instance().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Context context = WUInternal.instance().getContext();
				
				createView();
				
				mToast = new Toast(context);
				mToast.setGravity(mPos, 0, 120);
				mToast.setDuration(mDuration);
				mToast.setView(mDisplayView);
				
				mToast.show();
			}
		});
	}
}
