/*
 * Manages a stack of page views inside an inflated frame. The frame holds a ViewFlipper body, a
 * loading overlay and, when navigation is enabled, a caption bar holding a banner plus a second
 * flipper of navigation bars. pushPage, replacePage and popPage keep mViewArray, the body
 * flipper's children and mNavigationArray in step. They also pick slide animations and hand active
 * or inactive callbacks to the new top page, tracked in mCurrentView. The first page's title goes
 * in the banner. Each deeper page gets a navigation bar whose back button shows the covered page's
 * title. Key, click, flip-end and activity-result events go to the current page.
 */
package com.syverix.withus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.android.R;

import java.util.ArrayList;

public class WUContentView extends RelativeLayout
{
	/**
	 * The constructor casts its context to Activity, so this view must be created with an Activity
	 * context.
	 */
	protected Activity mDashboard;
	
	protected ViewFlipper mBaseView;
	protected View mLoadingView;
	/**
	 * Set by showLoadingView and cleared by hideLoadingView. The delayed show reads it, so a hide
	 * within 100 ms cancels the show.
	 */
	private boolean mLoadingWanted = false;
	
	/**
	 * Page stack with the top page last. Each push appends to this list and to mBaseView, so list
	 * order matches the flipper's child order.
	 */
	protected ArrayList<WUPageView> mViewArray;
	private WUPageView mCurrentView = null;
	
	private Animation mLIAnimation;
	private Animation mLOAnimation;
	private Animation mRIAnimation;
	private Animation mROAnimation;
	
	private View mCaptionBar		= null;
	private View mBannerView		= null;
	
	private ViewFlipper mNavigationView		= null;
	/**
	 * Stays null when navigation is disabled; pushPage, replacePage and popPage treat null as "no
	 * navigation bars".
	 */
	protected ArrayList<NavigationView> mNavigationArray	= null;
	
	private Animation mNavigationLIAnimation;
	private Animation mNavigationLOAnimation;
	private Animation mNavigationRIAnimation;
	private Animation mNavigationROAnimation;
	private Animation mCBShowAnimation		  = null;
	private Animation mCBHideAnimation		  = null;
	
	public WUContentView(Context context)
	{
		super(context);
		
		this.initView(context, true);
	}
	
	public WUContentView(Context context, boolean bNavigationEnable)
	{
		super(context);
		
		this.initView(context, bNavigationEnable);
	}
	
	private void initView(Context context, boolean bNavigationEnable)
	{
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		mDashboard = (Activity)context;
		
		LayoutInflater inflater = mDashboard.getLayoutInflater();
		View view = inflater.inflate(R.layout.wu_content_frame, null);
		addView(view);
		
		mBaseView		= (ViewFlipper)findViewById(R.id.body);
		mLoadingView	= findViewById(R.id.wu_loading_view);
		 
		ImageView imageview = (ImageView)findViewById(R.id.wu_progress);
		// The progress image gets an animation-list background so that showLoadingView can cast
		// getBackground() to AnimationDrawable.
		imageview.setBackgroundResource(R.anim.progress_animation);
		
		if( bNavigationEnable )
		{
			initCaptionBar();
			
			// initCaptionBar leaves the navigation flipper INVISIBLE; this makes it GONE so only
			// the banner shows until a second page is pushed.
			mNavigationView.setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.wu_captionbar).setVisibility(View.GONE);
			findViewById(R.id.wu_banner).setVisibility(View.GONE);
		}
		
		mViewArray = new ArrayList<WUPageView>();
		
		// Push-left animations are used when a page is added and push-right animations when one is
		// popped.
		mLIAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.push_left_in);
		mLOAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.push_left_out);
		mRIAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.push_right_in);
		mROAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.push_right_out);
		
		// Only the two in-animations get listeners, so the current page hears about the end of a
		// flip once for each push or pop.
		mLIAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				onEndInPageFlipAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		
		mRIAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				onEndInPageFlipAnimation();
			}
		});
		
		// A hook that runs at the end of construction. WUBaseActivity.setContentFrame calls it
		// again, so overrides run twice.
		onCreate();
	}
	
	public boolean onCreate()
	{
		return true;
	}
	
	public void onStart()
	{
		
	}
	
	public void onEnd()
	{
		
	}
	
	/**
	 * When no page has been pushed, setDefaultView (empty here) lets a subclass supply the first
	 * page.
	 */
	public void onActive()
	{
		if( getPageCount() == 0 )
		{
			setDefaultView();
		}
	}
	
	public void onInactive()
	{
		
	}
	
	/**
	 * Only the top page is resumed or paused; pages below it receive neither call.
	 */
	public void onResume()
	{
		if( mViewArray.size() > 0 )
		{
			WUPageView pageView = mViewArray.get(mViewArray.size()-1);
			pageView.onResume();
		}
	}
	
	public void onPause()
	{
		if( mViewArray.size() > 0 )
		{
			WUPageView pageView = mViewArray.get(mViewArray.size()-1);
			pageView.onPause();
		}
	}
	
	/**
	 * Every page is destroyed, but only the current one gets onInactive first. The list is not
	 * cleared.
	 */
	public void onDestroy()
	{
		for( WUPageView pageView : mViewArray )
		{
			if( pageView == mCurrentView ) pageView.onInactive();
			pageView.onDestroy();
		}
	}
	
	/**
	 * Shown after a 100 ms delay, only if still GONE and not hidden in the meantime, so repeated
	 * calls do not restart the fade; msg is not used.
	 */
	public synchronized void showLoadingView(final String msg) {
		mLoadingWanted = true;

		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// with a looper, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLoadingWanted && View.GONE == mLoadingView.getVisibility()) {
					mLoadingView.setVisibility(View.VISIBLE);

					AlphaAnimation anim = new AlphaAnimation(0, 1);
					anim.setDuration(300);
					mLoadingView.startAnimation(anim);

					ImageView imageview = (ImageView) findViewById(R.id.wu_progress);
					AnimationDrawable animationDrawable = (AnimationDrawable) imageview.getBackground();
					// AnimationDrawable.start does nothing while the animation is already running,
					// so stopping first restarts the spinner from its first frame.
					animationDrawable.stop();
					animationDrawable.start();
				}
			}
		}, 100);
	}
	
	public synchronized void showLoadingView()
	{
		showLoadingView("");
	}
	
	public void hideLoadingView()
	{
		// The flag is cleared before anything else so that a show still waiting on its 100 ms
		// delay will not make the view visible.
		mLoadingWanted = false;
		if( View.GONE != mLoadingView.getVisibility() )
		{
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view only becomes GONE when the 300 ms fade ends, so until then it stays
					// non-GONE.
					mLoadingView.setVisibility(View.GONE);
				}
			});
			anim.setDuration(300);
			mLoadingView.startAnimation(anim);
		}
	}
	
	/**
	 * Wires the banner's function button and prepares the animations that swap the caption bar
	 * between the banner (one page) and the navigation flipper (deeper pages).
	 */
	private boolean initCaptionBar()
	{
		mCaptionBar			= findViewById(R.id.wu_captionbar);
		mBannerView			= findViewById(R.id.wu_banner);
		
		mBannerView.findViewById(R.id.wu_function).setOnClickListener(mClickListener);
		
		mNavigationView		= (ViewFlipper)findViewById(R.id.wu_navigation_flipper);
		mNavigationArray	= new ArrayList<NavigationView>();
		
		mBannerView.setVisibility(View.VISIBLE);
		mNavigationView.setVisibility(View.INVISIBLE);
		
		mNavigationLIAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.navigation_push_left_in);
		mNavigationLOAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.navigation_push_left_out);
		mNavigationRIAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.navigation_push_right_in);
		mNavigationROAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.navigation_push_right_out);
		
		mCBShowAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.navigation_show);
		// setFillAfter keeps each animation's end state after it finishes, so the bar stays hidden
		// until the show animation plays.
		mCBShowAnimation.setFillAfter(true);
		
		mCBHideAnimation = AnimationUtils.loadAnimation(mDashboard, R.anim.navigation_hide);
		mCBHideAnimation.setFillAfter(true);
		// A swap plays as hide, then a change of visibility, then show; the choice uses the stack
		// depth at the moment the hide ends.
		mCBHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// With one page the banner is shown and the navigation flipper hidden; with three
				// pages it is the reverse.
				mBannerView.setVisibility(1 == mViewArray.size() ? View.VISIBLE : View.INVISIBLE);
				mNavigationView.setVisibility(1 == mViewArray.size() ? View.INVISIBLE : View.VISIBLE);
				mCaptionBar.startAnimation(mCBShowAnimation);
			}
		});
		
		return true;
	}
	
	/**
	 * Starts the hide-swap-show sequence only when the bar the current depth needs is not visible.
	 * For example, pushing a second page while the banner shows triggers it, but pushing a third
	 * page does not, because the navigation flipper is already visible.
	 */
	private void updateCaptionBarStatus()
	{
		boolean bNeedAnimation = false;
		
		if( mNavigationView != null )
		{
			if( 1 < mViewArray.size() )
			{
				if( mNavigationView.getVisibility() != View.VISIBLE )
				{
					bNeedAnimation = true;
				}
			}
			else
			{
				if( mBannerView.getVisibility() != View.VISIBLE )
				{
					bNeedAnimation = true;
				}				
			}
			
			if( bNeedAnimation )
			{
				mCaptionBar.startAnimation(mCBHideAnimation);
			}
		}
	}
	
	/**
	 * Relabels the back button of the top navigation bar, so at least one navigation bar must
	 * exist; an empty label falls back to the WITHUS_BACK string.
	 */
	public void setBackButtonText(String btnLabel) {

		View bar = mNavigationArray.get(mNavigationArray.size() - 1);
		if (btnLabel.length() > 0) {
			((TextView) (bar.findViewById(R.id.wu_back))).setText(btnLabel);
		} else {
			((TextView) (bar.findViewById(R.id.wu_back))).setText(mDashboard.getString(R.string.WITHUS_BACK));
		}
	}
	
	/**
	 * Targets the top navigation bar's function button if one exists, otherwise the banner's
	 * function button.
	 */
	public void enableRightButton(String btnLabel)
	{
		if( mNavigationArray != null && mNavigationArray.size() > 0 )
		{
			int nIndex = mNavigationArray.size() - 1;
		    NavigationView navigationView = mNavigationArray.get(nIndex);
		    Button button = (Button)navigationView.findViewById(R.id.wu_function);
		    if( button != null )
		    {
		    	button.setVisibility(View.VISIBLE);
		    	button.setText(btnLabel);
		    }
		}
		else
		{
			Button button = (Button)mBannerView.findViewById(R.id.wu_function);
			if( button != null )
		    {
		    	button.setVisibility(View.VISIBLE);
		    	button.setText(btnLabel);
		    }
		}
	}
	
	public void setDefaultView()
	{
		
	}
	
	public int getPageCount()
	{
		return mViewArray.size();
	}
	
	/**
	 * A null page is ignored and returned unchanged. Order matters here: the page is appended
	 * before showNext so the flipper moves to it. The old page gets onInactive before the new page
	 * gets onActive.
	 */
	public WUPageView pushPage(WUPageView pageView)
	{
		if( pageView != null )
		{
			mViewArray.add(pageView);
			mBaseView.addView(pageView);

			if( 1 < mViewArray.size() )
			{
				mBaseView.setInAnimation(mLIAnimation);
				mBaseView.setOutAnimation(mLOAnimation);
				
				if( mNavigationArray != null )
				{
					NavigationView navigationView = new NavigationView(mDashboard, pageView.getTitle(), this);
					mNavigationArray.add(navigationView);
					mNavigationView.addView(navigationView);
					
					mNavigationView.setInAnimation(mNavigationLIAnimation);
					mNavigationView.setOutAnimation(mNavigationLOAnimation);
					
					mNavigationView.showNext();
					
					updateCaptionBarStatus();
					
					// mCurrentView is still the covered page here, because it is reassigned
					// further down, so the back button shows the previous page's title.
					navigationView.setBackButtonText(mCurrentView.getTitle());
				}
			}
			else
			{
				// The first page has no navigation bar; its title goes in the banner, and an empty
				// title hides the title view.
				if( mBannerView != null )
				{
					TextView textView = (TextView)mBannerView.findViewById(R.id.wu_title);
					if( pageView.getTitle().length() > 0 )
					{
						textView.setVisibility(View.VISIBLE);
						textView.setText(pageView.getTitle());
						textView.setSelected(true);
					}
					else
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
			
			// Each push appends, so the next child after the previous top is the page just added.
			mBaseView.showNext();
			
			if( mCurrentView != null )
			{
				mCurrentView.onInactive();
			}
			
			mCurrentView = pageView;
			mCurrentView.onActive();
		}
		
		return pageView;
	}
	
	/**
	 * Swaps the top page without sliding back. For example, the stack [A, B] becomes [A, C]: B is
	 * destroyed and removed along with its navigation bar, and a bar titled C is added. The
	 * removed page gets only onDestroy, not onInactive, and the new bar's back label is not set.
	 */
	public WUPageView replacePage(WUPageView pageView)
	{
		if( pageView != null )
		{
			hideLoadingView();

			if( mViewArray.size() > 0 )
			{
				int nIndex = mViewArray.size() - 1;
				WUPageView curPage = mViewArray.get(nIndex);
				curPage.onDestroy();
				mViewArray.remove(nIndex);
				mBaseView.removeView(curPage);
				
				if( mNavigationArray != null && mNavigationArray.size() > 0 )
			    {
					nIndex = mNavigationArray.size() - 1;
			    	NavigationView navigationView = mNavigationArray.get(nIndex);
				    mNavigationArray.remove(nIndex);
			    	mNavigationView.removeView(navigationView);
			    }
			}
			
			mViewArray.add(pageView);
			mBaseView.addView(pageView);

			if( 1 < mViewArray.size() )
			{
				mBaseView.setInAnimation(mLIAnimation);
				mBaseView.setOutAnimation(mLOAnimation);
				
				if( mNavigationArray != null )
				{
					NavigationView navigationView = new NavigationView(mDashboard, pageView.getTitle(), this);
					mNavigationArray.add(navigationView);
					mNavigationView.addView(navigationView);
					
					mNavigationView.setInAnimation(mNavigationLIAnimation);
					mNavigationView.setOutAnimation(mNavigationLOAnimation);
					
					mNavigationView.showNext();
					
					updateCaptionBarStatus();
				}
			}
			else if( mBannerView != null )
			{
				((TextView)mBannerView.findViewById(R.id.wu_title)).setText(pageView.getTitle());
			}
			
			mBaseView.showNext();
			
			mCurrentView = pageView;
			mCurrentView.onActive();
		}
		
		return pageView;
	}
	
	/**
	 * The root page is never popped; with one page or none this only hides the loading view.
	 */
	protected void popPage()
	{
		hideLoadingView();

		if( 1 < mViewArray.size() )
		{
			int nIndex = mViewArray.size() - 1;
			WUPageView pageView = mViewArray.get(nIndex);
			pageView.onInactive();
			pageView.onDestroy();
			mViewArray.remove(nIndex);

			mBaseView.setInAnimation(mRIAnimation);
			mBaseView.setOutAnimation(mROAnimation);
			// showPrevious runs while the old page is still a child, so the flipper steps to the
			// page beneath it before the old view is removed.
			mBaseView.showPrevious();
			mBaseView.removeView(pageView);
		    
		    if( mNavigationArray != null && mNavigationArray.size() > 0 )
		    {
		    	nIndex = mNavigationArray.size() - 1;
		    	NavigationView navigationView = mNavigationArray.get(nIndex);
		    	mNavigationArray.remove(nIndex);
		    	
		    	mNavigationView.setInAnimation(mNavigationRIAnimation);
		    	mNavigationView.setOutAnimation(mNavigationROAnimation);
		    	
		    	mNavigationView.showPrevious();
		    	mNavigationView.removeView(navigationView);
			    
			    updateCaptionBarStatus();
		    }
		    
		    // The stack held at least two pages before removal, so one remains and becomes the
		    // current page.
		    if( mViewArray.size() > 0 )
		    {
		    	mCurrentView = mViewArray.get(mViewArray.size()-1);
		    	mCurrentView.onActive();
		    }
		}
	}
	
	public WUPageView getCurrentPage()
	{
		return mCurrentView;
	}
	
	/**
	 * Called when a push or pop in-animation ends; by then mCurrentView already points to the page
	 * that slid in.
	 */
	public void onEndInPageFlipAnimation()
	{
		mCurrentView.onEndInPageFlipAnimation();
	}
	
	/**
	 * The current page returns true to allow a pop; both the back key and the navigation back
	 * button use this.
	 */
	public boolean onClickedNavigationBackButton()
	{
		return mCurrentView.onClickedNavigationBackButton();
	}
	
	private void onClickedFunction()
	{
		mCurrentView.onClickedFunction();
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch( v.getId() )
			{
				case R.id.wu_function:
					onClickedFunction();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Back with two or more pages is always consumed, even when the page declines the pop. On the
	 * root page the key goes to super, and WUBaseActivity then passes it to the activity's default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		
		if( KeyEvent.KEYCODE_BACK == keyCode && 1 < mViewArray.size() )
		{
			if (this.onClickedNavigationBackButton())
				popPage();
			
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		WUPageView curPage = getCurrentPage();
		if (curPage != null) {
			return curPage.onActivityResult_2(requestCode, resultCode, data);
		}

		return false;
	}
	
	/**
	 * One bar is created for each page above the first. Its back and function buttons route to the
	 * owning WUContentView.
	 */
	public class NavigationView extends RelativeLayout
	{
		protected Activity mDashboard;
		protected WUContentView mContentView;
		
		NavigationView(Context context, String title, WUContentView contentView)
		{
			super(context);
			
			mDashboard = (Activity)context;
			mContentView = contentView;
			
			LayoutInflater inflater = mDashboard.getLayoutInflater();
			View view = inflater.inflate(R.layout.wu_navigationbar, null);
			addView(view);
			
			TextView textView = (TextView)findViewById(R.id.wu_caption);
			textView.setText(title);
			
			findViewById(R.id.wu_back).setOnClickListener(mClickListener);
			findViewById(R.id.wu_function).setOnClickListener(mClickListener);
		}
		
		/**
		 * An empty label falls back to the localized WITHUS_BACK string.
		 */
		public void setBackButtonText(String btnLabel)
		{
			if( btnLabel.length() > 0 )
			{
				((Button)findViewById(R.id.wu_back)).setText(btnLabel);
			}
			else
			{
				((Button)findViewById(R.id.wu_back)).setText(mDashboard.getString(R.string.WITHUS_BACK));
			}
		}
		
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch( v.getId() )
				{
					case R.id.wu_function:
						mContentView.onClickedFunction();
						break;
					// The page decides whether the back tap pops it, just as with the hardware
					// back key.
					case R.id.wu_back:
						if( mContentView.onClickedNavigationBackButton() )
						{
							mContentView.popPage();
						}
						
						break;
					default:
						break;
				}
			}
		};
	}
}
