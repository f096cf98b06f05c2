/*
 * Home page of the default tab: it shows the local user's profile, match stats from an application
 * info request, and up to three news headlines, and its buttons push other pages onto the content
 * view. Each activation refreshes the profile and starts the application request; success and
 * failure both reveal the stats. News is requested only on the first activation, one second after
 * the news slots are cleared. Received headlines fill mNewsArray and the slots in the same order,
 * so a click on slot n reads entry n.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUApplicationRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUNews;
import com.syverix.withus.internal.WUNewsRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUDefaultPage extends WUPageView implements View.OnClickListener {
	
	private final WUUser mUserInfo;
	/**
	 * Filled by addNews in the order the server returns items; entry i belongs to the i-th layout
	 * in mNewsButtonArray.
	 */
	private final ArrayList<WUNews> mNewsArray;
	private final ArrayList<RelativeLayout> mNewsButtonArray;
	/**
	 * Set when the request is scheduled, not when it completes, so a failed news load is not
	 * retried on later activations.
	 */
	private boolean mNewsIsUpdated = false;
	
	WUDefaultPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_HOME), contentView);
		// The layout must be added before the findViewById calls below, which search this page's
		// children.
		this.addView(this.mDashboard.getLayoutInflater().inflate(R.layout.wu_default_page, null));
		
		mUserInfo = WUInternal.instance().getLocalUser();	
		
		// Add Button Event
		findViewById(R.id.wu_profile_edit).setOnClickListener(this);
		
		findViewById(R.id.wu_news_1).setOnClickListener(this);
		findViewById(R.id.wu_news_2).setOnClickListener(this);
		findViewById(R.id.wu_news_3).setOnClickListener(this);
		findViewById(R.id.wu_news_more).setOnClickListener(this);
		
		findViewById(R.id.wu_facebook).setOnClickListener(this);
		findViewById(R.id.wu_twitter).setOnClickListener(this);
		findViewById(R.id.wu_facebook_edit).setOnClickListener(this);
		findViewById(R.id.wu_twitter_edit).setOnClickListener(this);
		
		// Hide info
		findViewById(R.id.wu_level).setVisibility(View.GONE);
		// All five stat views stay hidden until updateApplication fills them in.
		findViewById(R.id.wu_exp).setVisibility(View.GONE);
		findViewById(R.id.wu_exp_bar).setVisibility(View.GONE);
		findViewById(R.id.wu_win).setVisibility(View.GONE);
		findViewById(R.id.wu_lose).setVisibility(View.GONE);
		
		// Array
		mNewsArray = new ArrayList<WUNews>();
		mNewsButtonArray = new ArrayList<RelativeLayout>();
		mNewsButtonArray.add((RelativeLayout)findViewById(R.id.wu_news_1));
		mNewsButtonArray.add((RelativeLayout)findViewById(R.id.wu_news_2));
		mNewsButtonArray.add((RelativeLayout)findViewById(R.id.wu_news_3));
		
		// PageView Services
		contentView.enableRightButton(context.getString(R.string.WITHUS_SETTINGS));
	}
	
	private void updateProfile() {
		// Read again here instead of using mUserInfo, so each activation shows the current local
		// user.
		WUUser userInfo = WUInternal.instance().getLocalUser();
		
		TextView nickNameText = (TextView)findViewById(R.id.wu_profile_nickname);
		nickNameText.setText(userInfo.getNickname());
		
		TextView introductionText = (TextView)findViewById(R.id.wu_profile_introduction);
		// An empty introduction is replaced by placeholder text in dark gray.
		if(userInfo.getIntroduction().length() > 0) {
			introductionText.setText(userInfo.getIntroduction());
			introductionText.setTextColor(Color.LTGRAY);
		} else {
			introductionText.setText(mDashboard.getString(R.string.WITHUS_INTRODUCTION_DESC));
			introductionText.setTextColor(Color.DKGRAY);
		}
		
		ImageView photo = (ImageView)findViewById(R.id.wu_profile_photo);
		photo.setImageBitmap(userInfo.getPhoto());
		
		WUApplicationRequest applicationRequest = new WUApplicationRequest();
		// Both outcomes call updateApplication, so the loading indicator goes away and the stats
		// appear even when the request fails, showing whatever the local user holds.
		applicationRequest.applicationInfo(new WUJSONRequestDelegate() {
			public void onSuccess(JSONObject jsonResult) {
				updateApplication(); } 
			public void onFailure(JSONObject jsonResult, String errorMsg) {
				updateApplication(); }});
	}
	
	private void updateApplication() {
		WUDefaultPage.this.findViewById(R.id.wu_application_loading).setVisibility(View.GONE);
		
		findViewById(R.id.wu_level).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_exp).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_exp_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_win).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_lose).setVisibility(View.VISIBLE);
		
		WUUser userInfo = WUInternal.instance().getLocalUser();
		
		String levelString = String.format("Level: %d", userInfo.matchLevel());
		((TextView)findViewById(R.id.wu_level)).setText(levelString);
		
		levelString = String.format("Exp: %d", userInfo.matchExp());
		((TextView)findViewById(R.id.wu_exp)).setText(levelString);
		
		levelString = String.format("Win: %d", userInfo.matchWin());
		((TextView)findViewById(R.id.wu_win)).setText(levelString);
		
		levelString = String.format("Lose: %d", userInfo.matchLose());
		((TextView)findViewById(R.id.wu_lose)).setText(levelString);
		
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.wu_exp_bar);
		int nextExp = userInfo.matchNextLevelPoint();
		// With no next-level value the maximum equals the current exp, so the bar is full: exp 250
		// and next 0 gives 250/250, while exp 250 and next 1000 gives a quarter-filled bar.
		if(nextExp == 0) {
			nextExp = userInfo.matchExp();
		}
		progressBar.setMax(nextExp);
		progressBar.setProgress(userInfo.matchExp());
	}
	
	private void _updateNews() {
		WUNewsRequest request = new WUNewsRequest();
		// Asks for 3 items; the loop also stops at 3 because there are only three slots.
		request.list(3, new WUJSONRequestDelegate() {
			public void onSuccess(JSONObject jsonResult) {
				try{	
					// A parse error stops filling at that item; headlines already added stay
					// visible, and the news loader is still hidden.
					JSONArray newsArray = jsonResult.getJSONArray("news");
					for(int i = 0; i < newsArray.length() && i < 3; i++) {	
						JSONObject news = newsArray.getJSONObject(i);
						addNews(i, news.getInt("id"), news.getString("head"));
				 	}} catch(JSONException e) { }
					WUDefaultPage.this.findViewById(R.id.wu_news_loading).setVisibility(View.GONE);
			 	}
			public void onFailure(JSONObject jsonResult, String errorMsg) {
				WUDefaultPage.this.findViewById(R.id.wu_news_loading).setVisibility(View.GONE);
			}
		});
	} 
		
		private void updateNews() {
			// Clearing the list and hiding every slot keeps mNewsArray and the visible buttons in
			// step before new items arrive.
			mNewsArray.clear();
			for(RelativeLayout newsButton : mNewsButtonArray)  {
				newsButton.setVisibility(View.GONE);	
			}
			
			// Request the news after a short delay
			Handler handler = new Handler();
			// Handler() binds to the calling thread's looper, so _updateNews runs on that thread
			// after 1000 ms.
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	WUDefaultPage.this._updateNews();
			    }
			}, 1000);	
			mNewsIsUpdated = true;
	}
	
	@Override
	public void onActive() {
		super.onActive();
				
		updateProfile();
		
		// The profile is refreshed on every activation, the news only the first time.
		if(!mNewsIsUpdated) updateNews();
	}
	
	protected void onClickedFunction() {
		// Opens the same profile edit page as the profile edit button.
		mContentView.pushPage(new WUProfileEditPage(this.getContext(), mContentView));
	}
	
	private void onClickedProfileEdit() {
		mContentView.pushPage(new WUProfileEditPage(this.getContext(), mContentView));
	}
	
	private void viewNewsPage(WUNews theNews) {
		mContentView.pushPage(new WUNewsPage(this.getContext(), mContentView, theNews));
	}
	
	private void onClickedNews1() {
		// Slot 1 becomes visible only after addNews stores entry 0, so the entry exists whenever
		// the slot is showing; slots 2 and 3 follow the same rule.
		viewNewsPage(this.mNewsArray.get(0));
	}

	private void onClickedNews2() {
		viewNewsPage(this.mNewsArray.get(1));
	}
	
	private void onClickedNews3() {
		viewNewsPage(this.mNewsArray.get(2));
	}
	
	private void onClickedNewsMore() {
		mContentView.pushPage(new WUNewsListPage(this.getContext(), mContentView));
	}
	
	private void onClickedFacebook() {
		mContentView.pushPage(new WUFacebookPage(this.getContext(), mContentView));
	}
	
	private void onClickedTwitter() {
		mContentView.pushPage(new WUTwitterPage(this.getContext(), mContentView));
	}
	
	private void onClickedFacebookEdit() {
		mContentView.pushPage(new WUFacebookEditPage(this.getContext(), mContentView));
	}
	
	private void onClickedTwitterEdit() {
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.wu_profile_edit:
			onClickedProfileEdit();
			break;
		// wu_facebook and wu_twitter open the Facebook and Twitter pages.
		case R.id.wu_facebook:
			onClickedFacebook();
			break;		
		case R.id.wu_twitter:
			onClickedTwitter();
			break;		
		case R.id.wu_news_1:
			onClickedNews1();
			break;
		case R.id.wu_news_2:
			onClickedNews2();
			break;		
		case R.id.wu_news_3:
			onClickedNews3();
			break;		
		case R.id.wu_news_more:
			onClickedNewsMore();
			break;	
		case R.id.wu_facebook_edit:
			onClickedFacebookEdit();
			break;		
		case R.id.wu_twitter_edit:
			onClickedTwitterEdit();
			break;		
		default:
			break;
		}
	}
	
	private void addNews(int index, int newsID, String newsHead) {
		WUNews news = new WUNews();
		news.mId = newsID;
		news.mHead = newsHead;
		mNewsArray.add(news);	
		
		// index stays below 3 because _updateNews caps it; mNewsButtonArray holds exactly three
		// slots.
		RelativeLayout newsButton = mNewsButtonArray.get(index);
		TextView newsText = (TextView)newsButton.findViewById(R.id.wu_news_head);
		newsText.setSelected(true);
		
		newsButton.setVisibility(View.VISIBLE);
		newsText.setText(newsHead);
	}
}
