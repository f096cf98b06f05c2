/*
 * Cancelable dialog that loads a server page, given as a path after the server URL, into a web
 * view with a close button. When built with a delegate, every dismiss, whether from the close
 * button or elsewhere, passes the stored parameter object to the delegate's onSuccess before
 * closing.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.facebook.android.R;
import com.syverix.withus.internal.request.WUHttpUriRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUNotiDialog extends Dialog implements View.OnClickListener {
	private WebView mWebView;
	private final Context mContext;
	private final String mUrl;
	private final WUJSONRequestDelegate mDelegate;
	/**
	 * Passed back unchanged to the delegate on dismiss; null with the two-argument constructor.
	 */
	private final JSONObject mParam;

	
	public WUNotiDialog(Context context, String url) {
        super(context, R.style.Dialog);
        mContext = context;
        mUrl = url;
        mDelegate = null;
        mParam = null;
	}

	public WUNotiDialog(Context context, String url, WUJSONRequestDelegate delegate, JSONObject param) {
        super(context, R.style.Dialog);
        mContext = context;
        mUrl = url;
        mDelegate = delegate;
        mParam = param;
	}

	
	@Override
    public void dismiss() {  
		// Runs before super.dismiss, so the delegate is called while the dialog is still showing.
		if (null != mDelegate) {
			mDelegate.onSuccess(mParam);
		}
		
    	super.dismiss();
    }

	@Override    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wu_noti_dialog);
        setCancelable(true);
        
        mWebView = (WebView) findViewById(R.id.wu_webview);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.loadUrl(WUHttpUriRequest.getServerUrl() + mUrl);
		
		findViewById(R.id.wu_close).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wu_close :
			dismiss();
			break;
		}
	}
}
