package com.syverix.slimes;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.facebook.android.R;

/**
 * Status dialog shown while the game checks its licence. At most one is tracked through
 * sInstance.
 */
public class SlimesInitDialog extends Dialog
{
	private final String mMessage;
	
	/**
	 * Static, so one dialog is tracked across all contexts; show() and close() act on whichever
	 * was opened last.
	 */
	private static SlimesInitDialog sInstance = null;
	
	public SlimesInitDialog(Context context, String message)
	{
		super( context, R.style.Dialog );
		mMessage = message;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		
		// Must come before setContentView, which adds content to the window.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.slimes_init_dialog );
		// Leaves only through close.
		setCancelable( false );
		
		TextView caption = (TextView) findViewById( R.id.slimes_caption );
		caption.setText( getContext().getString(R.string.APPLICATION_NAME) );
		
		TextView message = (TextView) findViewById( R.id.slimes_message );
		message.setText( mMessage );
	}
	
	/**
	 * Showing again replaces the message of the dialog already open.
	 */
	public static void show(Context context, String message)
	{
		// Dismisses the open dialog before replacing the reference, so no shown dialog is left
		// untracked.
		close();
		
		sInstance = new SlimesInitDialog( context, message );
		sInstance.show();
	}
	
	public static void close()
	{
		// With no dialog open, or on a second call, nothing happens.
		if( sInstance != null )
		{
			sInstance.dismiss();
			sInstance = null;
		}
	}
}
