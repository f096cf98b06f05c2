/*
 * Page that shows a fixed Facebook web page in a WebView. The loading view covers the page until
 * loading reaches 100 percent, and the web page's own title becomes this page's title.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.R;

public class WUFacebookPage extends WUPageView {	
	private WebView mWebView;
	
	public WUFacebookPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.APPLICATION_NAME), contentView);
		this.addView(this.mDashboard.getLayoutInflater().inflate(R.layout.wu_facebook_page, null));
		
		mWebView = (WebView)findViewById(R.id.wu_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		
		mWebView.setVerticalScrollbarOverlay(true);
		
		mWebView.getSettings().setDomStorageEnabled(true);
		
	    mWebView.requestFocus(View.FOCUS_DOWN);
	    // Take focus on touch so the page can receive input
	    mWebView.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_UP:
	                    if (!v.hasFocus()) {
	                        v.requestFocus();
	                    }
	                    break;
	            }
	            // Returning false lets the WebView still handle the touch after focus has been
	            // taken.
	            return false;
	        }
	    });
	    
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				WUFacebookPage.this.setTitle(title);}
			
			public void onProgressChanged(WebView view, int progress) {
				// Only when progress reaches 100 is the WebView shown and the loader removed.
				if(100 == progress) {
					mWebView.setVisibility(View.VISIBLE);
					WUFacebookPage.this.hideLoadingView(); }}});
	    
		this.showLoadingView();
		mWebView.loadUrl("http://m.facebook.com/pages/ExamplePage/000000000000000");
		// INVISIBLE rather than GONE, so the WebView keeps its layout space while it loads.
		mWebView.setVisibility(View.INVISIBLE);
	}
	
	public void onActive() {
		super.onActive();
	}
}
