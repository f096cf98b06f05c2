/*
 * Base view for one page shown inside a WUContentView. It keeps the host Activity, the page title
 * and the content view, and gives subclasses empty lifecycle and navigation hooks to override.
 * Subclasses show and hide the loading indicator through this class, which forwards those calls to
 * the content view.
 */
package com.syverix.withus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

public class WUPageView extends RelativeLayout {
    protected Activity mDashboard;
    protected WUContentView	mContentView;
    
    private String			mPageTitle = "";
        
    protected WUPageView(final Context context, final String title, WUContentView contentView) {
        super(context);

        // The context passed in must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mDashboard = (Activity)context;
        mPageTitle = title;
        
        mContentView = contentView;
        
        // A clickable view consumes the touches it receives, so taps on the page do not pass
        // through to views behind it.
        setClickable(true);
    }

    public void setTitle(final String title) {
        mPageTitle = title;
    }
    
    public String getTitle() {
        return mPageTitle;
    }

    public void onResume() { }
    public void onPause() { }
    public void onActive() { }
    public void onInactive() { }
    public void onDestroy() { }

    public boolean onClickedNavigationBackButton() { return true; }
    protected void onClickedFunction() { }
    public boolean onActivityResult_2(final int requestCode, final int resultCode, final Intent intent) { return false; }
    public void onEndInPageFlipAnimation() { }
    
    public void showLoadingView() {
        mContentView.showLoadingView();
    }
    public void hideLoadingView() {
        mContentView.hideLoadingView();
    }
}
