/*
 * Full-screen tabbed dashboard dialog kept as a single static instance: open() creates it for an
 * activity or reuses it, then shows it on the chosen tab. Every tab switch goes through
 * setActiveView, which builds a fresh WUContentView for that tab, swaps it into the content frame
 * and disables that tab's button. Showing and dismissing set a static visibility flag, which
 * decides whether activity results are forwarded to the current tab. Start and stop broadcast the
 * dialog's visibility to registered receivers.
 */
package com.syverix.withus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.facebook.android.R;
import com.syverix.withus.WithUs;

import java.util.ArrayList;

public class WUDashboardDialog extends Dialog implements View.OnClickListener {
	// instance
	private static WUDashboardDialog sInstance = null;
	/**
	 * Static, so it is shared by all instances; only the show and dismiss overrides change it.
	 */
	private static boolean sVisible = false;
	
	// control
	public static void open(final Activity activity, int defaultTab) {
		// The first call, or the first from another activity, creates the dialog, which already
		// builds the default tab, and then show(defaultTab) replaces it with the requested tab.
		if(sInstance == null || sInstance.mActivity != activity) {
			sInstance = new WUDashboardDialog(activity);	
			sInstance.show(defaultTab);
		} else {
			sInstance.show(defaultTab);
		}
	}
	
	public static void open(final Activity activity) {
		open(activity, TAB_VIEW_DEFAULT); 
	}
	
	public static void close() {
		if(sInstance != null) {
			sInstance.dismiss();
		}
	}
	
	public static boolean isVisible() {
		// Only true between show() and dismiss(); sInstance itself stays set after dismiss, so a
		// later open() from the same activity reuses the same dialog.
		return sInstance != null && sVisible;
	}
	
	public static boolean delegateActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false while the dialog is not showing, so the caller can handle the result
		// itself; otherwise the current tab's answer is returned.
		if(isVisible()) return sInstance.onActivityResult(requestCode, resultCode, data);			
		return false;
	}
	
    /**
     * These values are also positions in mTabButtons, which initTabViews fills in this same order.
     */
    public static final int TAB_VIEW_DEFAULT = 0;
    public static final int TAB_VIEW_FRIENDS = 1;
    public static final int TAB_VIEW_RANK = 2;

    private View mTabBar = null;	
	
	private final Activity mActivity;
	
	private int mTabIndex;
	private ArrayList<WUContentView> mTabViewArray;
	private ArrayList<View> mTabButtons;
	private Animation mTabShowAnimation = null;
	private Animation mTabHideAnimation = null;
	
	// Ui elements
	public WUDashboardDialog(Activity activity) {
		super(activity, R.style.TransDialog);	
		mActivity = activity;
		initDialog();
	}
	
	WUContentView mTabCurrent;
	    
	private void initDialog() {
		// Set here as well as in open(), so a dialog built directly through the constructor also
		// becomes the instance that close() and delegateActivityResult use.
		WUDashboardDialog.sInstance = this;
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wu_dashboard);
		
		mMainFrame = (RelativeLayout)this.findViewById(R.id.wu_dashboard);
		mContentFrame = (RelativeLayout)this.findViewById(R.id.wu_content_frame);
		
		mContentFrame.setFocusable(true);
		mContentFrame.setFocusableInTouchMode(true);
		
		// The tab buttons must exist before setActiveView, which indexes mTabButtons.
		initTabViews();
		setActiveView(WUDashboardDialog.TAB_VIEW_DEFAULT);
		
		this.findViewById(R.id.wu_close).setOnClickListener(this);
	}
	
	@Override
	public void show() {
		super.show();
		sVisible = true;
	}
	
	public void show(int defaultTab) {
		this.show();
		this.setActiveView(defaultTab);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		sVisible = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		
		// Notify visibility
		Intent intent = new Intent(WithUs.ACTION_WITHUS_DASHBOARD_VISIBILITY);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at run time, not
		// ones declared in a manifest.
		intent.putExtra(WithUs.EXTRA_VISIBILITY, View.VISIBLE);
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		getContext().sendBroadcast(intent);
	}
	
	@Override
	protected void onStop() {
		
		// Notify visibility
		Intent intent = new Intent(WithUs.ACTION_WITHUS_DASHBOARD_VISIBILITY);
		// Sent before super.onStop, with GONE as the counterpart of the VISIBLE broadcast in
		// onStart.
		intent.putExtra(WithUs.EXTRA_VISIBILITY, View.GONE);
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		getContext().sendBroadcast(intent);
		
		super.onStop();
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only the tab on screen gets the result; with no tab the result is reported as not
		// handled.
		return mTabCurrent != null ? mTabCurrent.onActivityResult_2(requestCode, resultCode, data) : false;
	}
	
	private void onClickedClose() {
		this.dismiss();
	}
	
	public void onClick(View v) { 
		switch(v.getId()) {
		case R.id.wu_tab_default:
			setActiveView(TAB_VIEW_DEFAULT);
			break;
		case R.id.wu_tab_friends:
			setActiveView(TAB_VIEW_FRIENDS);
			break;
		case R.id.wu_tab_rank:
			setActiveView(TAB_VIEW_RANK);
			break;
		case R.id.wu_close:
			onClickedClose();
			break;
		default:
			break;	
		}
	}
	
	// tabs
	RelativeLayout mMainFrame;
	RelativeLayout mContentFrame;
	RelativeLayout mTabFrame;
	
	private boolean initTabViews() {
		// -1 means no tab yet, so the first setActiveView skips re-enabling a previous button.
		mTabIndex = -1;
		mTabFrame = (RelativeLayout)this.findViewById(R.id.wu_tab);
		
		mTabShowAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.tabbar_show);
		// fillAfter keeps each animation's final state on screen after it ends.
		mTabShowAnimation.setFillAfter(true);
		mTabHideAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.tabbar_hide);
		mTabHideAnimation.setFillAfter(true);
		// The frame becomes GONE only when the hide animation ends; until then it is still
		// VISIBLE, so a showTabButtons call during the hide finds it VISIBLE and does nothing.
		mTabHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mTabFrame.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}}
		);
		
		mTabButtons = new ArrayList<View>();
		
		if(mTabButtons != null) {
			mTabButtons.add(this.findViewById(R.id.wu_tab_default));
			mTabButtons.add(this.findViewById(R.id.wu_tab_friends));
			mTabButtons.add(this.findViewById(R.id.wu_tab_rank));
			
			for(int i = 0; i < mTabButtons.size(); i++) {
				mTabButtons.get(i).setOnClickListener(this);
			}
		}
		return true;
	}
	
	public void showTabButtons() {
		// Animates only when the frame was hidden, so repeated calls do not restart the show
		// animation.
		if(mTabFrame.getVisibility() != View.VISIBLE){
			mTabFrame.setVisibility(View.VISIBLE);
			mTabFrame.startAnimation(mTabShowAnimation);
		}
	}
	
	public void hideTabButtons() {
		mTabFrame.startAnimation(mTabHideAnimation);
	}
	
	public void setActiveView(int viewIndex) {
		// The previous tab's button is enabled again before the new tab's button is disabled
		// below.
		if(mTabIndex >= 0) mTabButtons.get(mTabIndex).setEnabled(true); 
		
		if(mTabCurrent != null) {
			mTabCurrent.onInactive();
			// onInactive runs while the old view is still attached, and the view is then removed
			// from the frame.
			mContentFrame.removeView(mTabCurrent);
		}
		
		switch(viewIndex) {
		case TAB_VIEW_DEFAULT:
			// A new view is built on every switch, so a tab's state is not kept when the user
			// leaves it and comes back.
			mTabCurrent = new WUDefaultView(mActivity);
			break;	
		case TAB_VIEW_FRIENDS:
			mTabCurrent = new WUFriendsView(mActivity);
			break;
		case TAB_VIEW_RANK:
			mTabCurrent = new WULeaderboardsView(mActivity);
			break;
		default:
			break;
		}
		
		mTabIndex = viewIndex;
		
		mTabCurrent.onActive();
		// The disabled button marks the active tab and ignores further clicks on it.
		mTabButtons.get(mTabIndex).setEnabled(false);
		mContentFrame.addView(mTabCurrent);
	}
	
	public void enableTabButtons(boolean enable) {
		// Affects all three buttons at once, including the active tab's button that setActiveView
		// disabled.
		for(int i = 0; i < mTabButtons.size(); i++) {
			mTabButtons.get(i).setEnabled(enable);
		}
	}
};
