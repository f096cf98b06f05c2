/*
 * Shows a bottom-anchored login sheet that signs the user in with an id and password, keeping one
 * tracked instance in a static field so outside code can open it and later report the login
 * outcome through close. The fields are pre-filled from stored account preferences, and the
 * password is loaded only when a stored id exists. Pressing login disables the button, shows a
 * progress spinner and sends the credentials; on success the local user's photo is fetched before
 * completion, which dismisses the sheet, saves the account info, hides the spinner and notifies
 * the delegate. The close button reports a cancel to the delegate.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.WUResultDelegate;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WULoginDialog extends Dialog implements View.OnClickListener {
	private final Context mContext;
	private final WUResultDelegate mDelegate;
	
	/**
	 * Set only by the close button, so dismiss can tell a user cancel from a dismissal after a
	 * completed login; only a true value reports onCanceled.
	 */
	private boolean mLoginCanceled;
	/**
	 * Hold the credentials last loaded or submitted; onLoginCompleted saves these values, so they
	 * must be updated before the request is sent.
	 */
	private String mUserId = "";	
	private String mPassword = "";
	
	/**
	 * The dialog currently tracked for open and close; every constructor assigns it through
	 * initDialog, and dismiss clears it.
	 */
	private static WULoginDialog sInstance = null;
	/**
	 * Does nothing while a dialog is already tracked for the same context, so repeated calls never
	 * stack two login sheets.
	 */
	public static void open(Context context, WUResultDelegate delegate) {
		if (null == sInstance || sInstance.mContext != context) {
			sInstance =  new WULoginDialog(context, delegate);
			sInstance.show();
		}
	}
	
	/**
	 * Routes an outcome that arrives from outside to the live dialog; a completed login closes and
	 * forgets it, a failed one leaves it open and tracked. Does nothing if no dialog is tracked.
	 */
	public static void close(boolean result, String message) {
		if (null != sInstance) {
			if (result) {
				sInstance.onLoginCompleted();
				sInstance = null;
			} else {
				sInstance.onLoginFailed(message);
			}
		}		
	}

	/**
	 * Reports a failure with an empty message, so the notification shown by onLoginFailed has no
	 * text.
	 */
	public static void close(boolean result) {
		close(result, "");
	}
	
    /**
     * Builds a dialog with no delegate, so cancel, success and failure are reported to no one.
     */
    public WULoginDialog(Context context) { 
        super(context, R.style.TransDialog); 
        mLoginCanceled = false;
        mContext = context;
        mDelegate = null;
        initDialog();
    }
	
	public WULoginDialog(Context context, WUResultDelegate delegate) {
        super(context, R.style.TransDialog); 
        mLoginCanceled = false;
        mContext = context; 
        mDelegate = delegate;
        initDialog();
        
	}
	
	private void initDialog() {
		// Registering here, rather than in open, means a dialog built directly through a
		// constructor also replaces the tracked instance.
		sInstance = this;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wu_login_dialog); 
        
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        
        findViewById(R.id.wu_close).setOnClickListener(this);
        findViewById(R.id.wu_login).setOnClickListener(this);
        // The password is read only when an id was stored, so a saved password does not fill the
        // form without its id.
        mUserId = WUInternal.instance().getPreference().getAccountUserId();
        if (mUserId.length() > 0) {
        	mPassword = WUInternal.instance().getPreference().getAccountPassword();
        } else {
        	mPassword = "";
        }
        
        EditText edit;
        int len;
        edit = (EditText) findViewById(R.id.wu_edit_id);
        edit.setText(mUserId);
        // The cursor goes to the end of pre-filled text. Focus goes to the first empty field: the
        // id field if no id is stored, otherwise the password field if it is empty.
        len = edit.length();
        if (len > 0) {
            edit.setSelection(len);

            edit = (EditText) findViewById(R.id.wu_edit_password);
            edit.setText(mPassword);
            len = edit.length();
            if (len > 0) {
                edit.setSelection(len);
            } else {
                edit.requestFocus();
            }
        } else {
            edit.requestFocus();
        }

        // If an account login is still in progress when the sheet is built, the spinner is shown
        // again so the form does not look idle.
        if (WUAccountRequest.isLoginProcessing()) {
			WUProgressDialog.showProgress(mContext);
		}
	}
    
    public void dismiss() {   	
    	// Clears the tracked instance first, so a later open builds a fresh dialog and a later
    	// static close does nothing.
    	sInstance = null;
    	// Only a close-button dismissal reports onCanceled; a dismissal from onLoginCompleted
    	// leaves the flag false.
    	if (true == mLoginCanceled && null != mDelegate) {
    		mDelegate.onCanceled();
    	}
    	super.dismiss();
    }
    
    private void onClickedClose() {
    	mLoginCanceled = true;
    	dismiss();
    }
    
    private void onClickedForgotButton() {
    }
    
    public void onLoginCompleted() {    	
    	// Dismissing clears the tracked instance, but mUserId and mPassword stay readable for the
    	// save below.
    	dismiss();
    	
    	// The password is saved only when remembering account info is enabled; otherwise only the
    	// id is kept.
    	if (WUInternal.instance().isRememberAccountInfo()) {
        	WUInternal.instance().getPreference().saveAccountInfo(mUserId, mPassword);        	        	
        } else {
        	WUInternal.instance().getPreference().saveAccountInfo(mUserId);        	
        }
    	
        WUProgressDialog.hideProgress();
        
        if (null != mDelegate) {
        	mDelegate.onSuccess();
        }
    }
    
    public void onLoginFailed(String message) {
        WUProgressDialog.hideProgress();
        // Re-enables the button disabled by onClickedLoginButton so the user can retry; the dialog
        // stays open and tracked.
        findViewById(R.id.wu_login).setEnabled(true);
        WUNotification.showNotification(message, Gravity.BOTTOM);
        if (null != mDelegate) {
        	mDelegate.onFailed();
        }
    }
    
    private void onClickedLoginButton() {
    	// Stays disabled until onLoginFailed re-enables it, which blocks a second submit while the
    	// request runs.
    	findViewById(R.id.wu_login).setEnabled(false);

    	// Copies the fields into mUserId and mPassword so onLoginCompleted saves exactly what was
    	// submitted.
    	mUserId = ((EditText) findViewById(R.id.wu_edit_id)).getText().toString();
    	mPassword = ((EditText) findViewById(R.id.wu_edit_password)).getText().toString();
		WUProgressDialog.showProgress(mContext);

    	WUAccountRequest request = new WUAccountRequest(); 
    	request.login(mContext, mUserId, mPassword, new WUJSONRequestDelegate() {
			@Override
			public void onFailure(JSONObject jsonBody, String message) {				
				onLoginFailed(message);				
			}
			
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// Takes the photo file name from the local user held by WUInternal; an empty name
				// means there is no photo to fetch.
				WUUser userInfo = WUInternal.instance().getLocalUser();
				WUPhotoRequest photoRequest = new WUPhotoRequest();
				// Login counts as complete whether or not the photo downloads, or when there is no
				// photo to download. The photo is saved only when a bitmap arrives.
				if (userInfo.getPhotoFilename().length() == 0) {
					onLoginCompleted();
				}
				photoRequest.download(userInfo, new WUImageRequestDelegate() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						onLoginCompleted();
						
						// The bitmap is stored after completion, so the delegate's onSuccess runs
						// before the photo is saved.
						WUInternal.instance().saveLocalPlayerPhoto(bitmap);
					}

					@Override
					public void onFailure(String message) {
						onLoginCompleted();
					}
				});
			}
		});
    }
    
	@Override
	public void onClick(View v) {
		// Views with other ids are ignored.
		switch (v.getId()) {
		case R.id.wu_close :
			onClickedClose();
			break;
		case R.id.wu_login :
			onClickedLoginButton();
			break;
		}
	}

}
