/*
 * Page that shows a fixed web address in an embedded WebView with JavaScript and DOM storage on.
 * The page's loading view stays up until the WebView reports full progress. The WebView is
 * invisible while loading and revealed at 100 percent, and the page title follows the loaded
 * document's title.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.R;

public class WUTwitterPage extends WUPageView {
    private WebView mWebView;
    
    public WUTwitterPage(Context context, WUContentView contentView) {
        super(context, context.getString(R.string.APPLICATION_NAME), contentView);
        addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_twitter_page, null));
        mWebView = (WebView)findViewById(R.id.wu_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        
        mWebView.requestFocus(View.FOCUS_DOWN);
        // On touch down or up, focus is requested if the view lacks it, so the WebView holds focus
        // for input inside the page. Returning false still lets the WebView handle the touch
        // itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN) || 
                        (MotionEvent.ACTION_UP == event.getAction())) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        
        mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // setTitle resolves to the enclosing page, because WebChromeClient has no such
                    // method, so the page title follows the document.
                    setTitle(title);
                }
                
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Intermediate progress values are ignored. The reveal runs at 100, and a
                    // repeated 100 just repeats it.
                    if ( 100 == progress ) {
                        mWebView.setVisibility(View.VISIBLE);
                        hideLoadingView();
                    }
                }
            });
        
        showLoadingView();
        mWebView.loadUrl("http://twitter.com/SlimesPuzzle");
        // Hiding right after loadUrl still comes before any progress callback, which arrives later
        // on the UI thread, so the reveal at 100 is not undone.
        mWebView.setVisibility(View.INVISIBLE);
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* WUPageView                                                                                 */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onActive() {
        super.onActive();
    }

}
