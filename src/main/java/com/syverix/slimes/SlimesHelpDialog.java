package com.syverix.slimes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.facebook.android.R;

/**
 * Shows the help page of one game mode ("stage", "challenge" or "match") from the assets and
 * closes on its back control.
 */
public class SlimesHelpDialog extends Dialog implements View.OnClickListener
{
	private final String mMode;
	
	public SlimesHelpDialog(Context context, String mode)
	{
		super( context, R.style.Dialog );
		mMode = mode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.slimes_help_dialog );
		
		findViewById( R.id.icon_back ).setOnClickListener( this );
		
		WebView webView = (WebView) findViewById( R.id.help_webview );
		webView.loadUrl( "file:///android_asset/help/" + mMode + ".html" );
	}
	
	@Override
	public void onClick(View v)
	{
		if( R.id.icon_back == v.getId() )
			dismiss();
	}
}
