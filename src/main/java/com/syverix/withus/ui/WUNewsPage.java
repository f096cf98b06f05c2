/*
 * Dashboard page that shows one news article in a web view. Each activation shows a loading view
 * and, one second later, loads the article URL built from the server URL, the app id and the news
 * id. The web view stays invisible until loading reports 100 percent; then it appears and the
 * loading view is hidden.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.facebook.android.R;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUNews;
import com.syverix.withus.internal.request.WUHttpUriRequest;

public class WUNewsPage extends WUPageView implements View.OnClickListener {
	private final WebView mContentsView;
    private final WUNews mNews;

	WUNewsPage(Context context, WUContentView contentView, WUNews news) {
		super(context, news.mHead, contentView);
		
        View view = mDashboard.getLayoutInflater().inflate(R.layout.wu_news_page, null);
		addView(view);
		
		mNews = news;
		
		mContentsView = (WebView) findViewById(R.id.wu_contents);
		mContentsView.setVerticalScrollbarOverlay(true);
		mContentsView.setVisibility(View.INVISIBLE);
		mContentsView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (100 == newProgress) {
					mContentsView.setVisibility(View.VISIBLE);
					hideLoadingView();
				}
			}
		});
	}
	
	private void updateNews() {
		// For example, app id abc and news id 7 give /news/wu_news_view.php?app-id=abc&id=7,
		// appended to the server URL.
		final String command = String.format("/%s?app-id=%s&id=%d", "news/wu_news_view.php", WUInternal.instance().getAppId(), mNews.mId);
		mContentsView.loadUrl(WUHttpUriRequest.getServerUrl() + command);
	}
	
	@Override
	public void onActive() {
		super.onActive();
		
		showLoadingView();
    	
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {				
				updateNews();
			}
		}, 1000);
	}
	

	@Override
	public void onClick(View v) {
	}
 
}
