/*
 * Base activity that hosts a WUContentView page stack inside a layout frame. The activity forwards
 * its lifecycle, key and activity-result events to that view. Pages are pushed, replaced and
 * popped through it. A Handler carries messages back to the subclass's onRecvMessage.
 */
package com.syverix.withus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public abstract class WUBaseActivity extends Activity
{
	private RelativeLayout mContentFrame	= null;
	private RelativeLayout mCurrentView		= null;
	
	protected WUContentView mBaseView		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Android requires requestWindowFeature to run before any content is set, so subclasses
		// must call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
	
	/**
	 * Call this after setContentView. It returns false if the id is not found, and then mBaseView
	 * stays null. onResume, onPause, onDestroy and onKeyDown all dereference mBaseView, so a
	 * successful call is needed before they run.
	 */
	protected boolean setContentFrame(int id, boolean bNavigationEnable)
	{
		boolean ret = false;
		
		mContentFrame = (RelativeLayout)findViewById(id);
		if( mContentFrame != null )
		{
			mContentFrame.setFocusable(true);
			mContentFrame.setFocusableInTouchMode(true);
			
			mBaseView = new WUContentView(this, bNavigationEnable);
			mBaseView.onCreate();
			mContentFrame.addView(mBaseView);
			
			ret = true;
		}
		
		return ret;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		mBaseView.onResume();
	}

	@Override
	protected void onPause()
	{
		// The pages are paused before the activity itself is paused.
		mBaseView.onPause();
		
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mBaseView.onDestroy();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (mBaseView.onKeyDown(keyCode, event))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only the current page is offered the result; the superclass handler is not called.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		WUPageView curPage = getCurrentPage();
		if (curPage != null) {
			if (curPage.onActivityResult_2(requestCode, resultCode, data)) {
				return;
			}
		}
	}
	
	public int getPageCount()
	{
		return mBaseView.getPageCount();
	}
	
	public WUPageView pushPage(WUPageView pageView)
	{
		return mBaseView.pushPage(pageView);
	}
	
	public WUPageView replacePage(WUPageView pageView)
	{
		return mBaseView.replacePage(pageView);
	}
	
	protected void popPage()
	{
		mBaseView.popPage();
	}
	
	protected WUPageView getCurrentPage()
	{
		return mBaseView.getCurrentPage();
	}
	
	public WUContentView getBaseView()
	{
		return mBaseView;
	}
	
	public android.os.Message obtainMessage()
	{
		return mHandler.obtainMessage();
	}
	
	public void sendMessage(android.os.Message message)
	{
		mHandler.sendMessage(message);
	}
	
	/**
	 * A Handler with no looper argument binds to the thread that constructs the activity, the main
	 * thread. Messages sent from other threads therefore reach onRecvMessage on the UI thread.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			onRecvMessage(msg);
		};
	};

	protected abstract void onRecvMessage(Message message);
}
