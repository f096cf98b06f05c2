/*
 * Modal loading dialog showing an animated image and an optional message, with the current
 * instance tracked in the static sInstance. The static showProgress methods dismiss any registered
 * dialog and show a new one, and hideProgress dismisses it and clears the reference. Each
 * constructor also registers itself in sInstance, and onStop clears the field.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;

public class WUProgressDialog extends Dialog {
    private final Context mContext;
    private final String mMessage;
    
    private static WUProgressDialog sInstance  = null;
    
    public static void showProgress(Context context, String message) {
        if ( sInstance != null ) {
            sInstance.dismiss();
        }
        sInstance = new WUProgressDialog(context, message);
        sInstance.show();
    }
    
    public static void showProgress(Context context) {
        if ( sInstance != null ) {
            sInstance.dismiss();
        }
        sInstance = new WUProgressDialog(context);
        sInstance.show();
    }
    
    /**
     * Does nothing when no dialog is registered.
     */
    public static void hideProgress() {
        if ( sInstance != null ) {
            sInstance.dismiss();
            sInstance = null;
        }
    }

    public WUProgressDialog(Context context, String message) {
        super(context, R.style.Progress);
        mContext = context;
        mMessage = message;
        // Registering in the constructor means a dialog created directly, not through
        // showProgress, also becomes the one that hideProgress dismisses, after the one before it
        // is dismissed.
        if ( sInstance != null ) {
            sInstance.dismiss();
        }
        sInstance = this;
    }
    
    public WUProgressDialog(Context context) {
        super(context, R.style.Progress);
        mContext = context;
        // An empty message makes onCreate hide the message view.
        mMessage = "";
        if ( sInstance != null ) {
            sInstance.dismiss();
        }
        sInstance = this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before setContentView on an Android window, which is why
        // it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wu_progress_dialog);
        // Not cancelable, so the back key does not close it; only a dismiss such as the one in
        // hideProgress does.
        setCancelable(false);

        TextView msgTextView = (TextView)findViewById(R.id.wu_message);
        // An empty message sets the text view to GONE, so the dialog shrinks to the animation
        // alone.
        if ( mMessage.length() > 0 ) {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(mMessage);
        } else {
            msgTextView.setVisibility(View.GONE);
        }

        ImageView progress = (ImageView)findViewById(R.id.wu_progress);
        // The animation is only attached here. It is started in onWindowFocusChanged, once the
        // window is attached and has focus.
        progress.setBackgroundResource(R.anim.progress_animation);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView progress = (ImageView)findViewById(R.id.wu_progress);
        // The cast requires the progress_animation resource to be a frame animation. The animation
        // runs only while the dialog window has focus.
        AnimationDrawable animation = (AnimationDrawable)progress.getBackground();
        if ( hasFocus ) {
            animation.start();
        } else {
            animation.stop();
        }
        
        super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    protected void onStop() {
        // Clears the shared reference whenever this dialog stops, whichever dialog sInstance
        // points to at that moment.
        sInstance = null;
        super.onStop();
    }
}
