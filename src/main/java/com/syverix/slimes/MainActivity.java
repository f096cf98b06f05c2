/*
 * Hosts the Cocos2d-x game surface, loads the native libraries and connects the game to the WithUs
 * services through a MatchService. Static Slimes* methods post a code to mNativeHandler, so
 * checks, dialogs and help screens run on the thread that created the activity. The package check
 * and the version check report back through the native onSuccessPackageCheck and
 * onSuccessVersionCheck. Subclasses choose full or lite, the license checker, the updater, the
 * inducer and the distribution type. Every static entry point goes through sInstance, so each one
 * needs onCreate to have run first; before that they throw NullPointerException.
 */
package com.syverix.slimes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.facebook.android.R;
import com.syverix.slimes.checker.MarketLicenseChecker;
import com.syverix.slimes.checker.VersionChecker;
import com.syverix.slimes.update.Updater;
import com.syverix.withus.WUConnectionInfo;
import com.syverix.withus.WithUs;
import com.syverix.withus.internal.WUResultDelegate;
import com.syverix.withus.ui.WUMatchConnectingDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public abstract class MainActivity extends Cocos2dxActivity 
{
	/**
	 * Set in onCreate and read by every static entry point and by the status-bar requests.
	 */
	public static MainActivity sInstance;
	
	static {
        // Both libraries load when the class is initialised, before any native method declared
        // here can be called.
        System.loadLibrary("cocos2d");
        System.loadLibrary("slimes");
	}
	
	/**
	 * Created in onCreate with the full-version flag and handed to WithUs.initialize as its match
	 * callback target.
	 */
	private MatchService mMatchService;
	/**
	 * Resolved once in onCreate so SlimesGetDataPath can return it without a package-manager
	 * lookup.
	 */
	private String mDataPath;
	
	/**
	 * Message codes for mNativeHandler; each must stay unique among these constants or the switch
	 * would route two requests to one case.
	 */
	public final static int NATIVE_HANDLER_SHOW_STATUSBAR 	= 1000;
	public final static int NATIVE_HANDLER_HIDE_STATUSBAR 	= 1001;
	public final static int NATIVE_HANDLER_PACKAGE_CHECK 	= 10000;
	public final static int NATIVE_HANDLER_VERSION_CHECK 	= 20000;
	public final static int NATIVE_HANDLER_HELP_STAGE 		= 30000;
	public final static int NATIVE_HANDLER_HELP_CHALLENGE 	= 30001;
	public final static int NATIVE_HANDLER_HELP_MATCH 		= 30002;
	public final static int NATIVE_HANDLER_UPDATE			= 40000;
	public final static int NATIVE_HANDLER_GET_FULL_VERSION = 40001;
	
	private Cocos2dxGLSurfaceView 	mGLView;
	
	/**
	 * Default false; MatchService.WUIsDisplayLegalGrade reads it through the activity.
	 */
	protected boolean isDisplayLegalGrade()
	{
		return false;
	}
	
	protected abstract String getWithusApplicationDistType();
	protected abstract boolean isFullVersion();
	protected abstract MarketLicenseChecker getLicenseChecker();
	protected abstract Updater getUpdater();
	/**
	 * Default null, which makes getFullVersion do nothing.
	 */
	protected Inducer getFullVersionInducer()
	{
		return null;
	}
	
	protected String getWithusApplicationId()
	{
		return "10000";
	}
	
	/**
	 * Falls back to "1.0" when the package can't be found; the result goes to WithUs as the app
	 * version and to SlimesGetVersion.
	 */
	private String getPackageVersion()
	{
		String curVersion = "1.0";
		
		try {
			PackageManager manager = getPackageManager();
			PackageInfo   info = manager.getPackageInfo(this.getPackageName(), 0);
			curVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		
		return curVersion;
	}
	
    //=================================================================================================
    // Activity Handler
    //=================================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		//=== create activity.
		super.setPackageName(getApplication().getPackageName());
		// Assigned before MatchService and WithUs are set up, so static entry points reached
		// during that setup already see this instance.
		sInstance = this;
		
		// isFullVersion() becomes the match service's unlimited flag, which WUMatchRegister later
		// passes to matchRegister.
		mMatchService = new MatchService(this, isFullVersion());
		// getDataPath throws RuntimeException if the package can't be resolved, which aborts
		// onCreate.
		mDataPath = getDataPath();
		
		setContentView(R.layout.slimes_main);
		
		//=== start initialize.
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.slimes_surfaceview);
		// Posting to the view defers the size read until the view has been laid out; reading width
		// and height directly here would give 0.
		mGLView.post( new Runnable() {
			public void run()
			{
				// screenHeight and screenWidth are fields inherited from the base activity.
				screenHeight = mGLView.getHeight();
				screenWidth  = mGLView.getWidth();
			}
		});
		
		//=== register WITHUS services.
		WithUs.initialize( this, new WUConnectionInfo( getWithusApplicationId(), getPackageVersion(), getWithusApplicationDistType() ), mMatchService );
		
		//=== watch dashboard visibility.
		registerReceiver(mDashboardVisibilityReceiver, new IntentFilter(WithUs.ACTION_WITHUS_DASHBOARD_VISIBILITY));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The GL surface is paused and resumed together with the activity so rendering stops while
		// it is in the background.
		mGLView.onPause();	
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		mGLView.onResume();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Every activity result is forwarded to WithUs; nothing else here starts activities for a
		// result.
		WithUs.delegateActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onDestroy()
	{		
		// Undoes the receiver registration and the WithUs setup from onCreate, then ends the whole
		// process.
		this.unregisterReceiver(mDashboardVisibilityReceiver);
		WithUs.uninitialize();
		
        android.os.Process.killProcess( android.os.Process.myPid() );
		super.onDestroy();
	}
	
	//=================================================================================================
	// STATUS BAR 
	//=================================================================================================

	private void requestShowStatusBar(int strResId)
	{
		// Goes through the handler, so the dialog appears only when the message is processed,
		// after any work already queued on that thread.
		Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_SHOW_STATUSBAR;
		msg.arg1 = strResId;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	private void requestHideStatusBar()
	{
		Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_HIDE_STATUSBAR;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	private void showStatusBar(int strResId)
	{
		// The string resource id is resolved here, on the handler thread.
		SlimesInitDialog.show( this, getString(strResId) );
	}
	
	private void hideStatusBar()
	{
		SlimesInitDialog.close();
	}
	
	//=================================================================================================
    // ALERT MESSAGE BOX
	//=================================================================================================
	private void showAlertMessageBox(String message)
	{
		// The dialog can't be cancelled and its only button finishes the activity, so any license
		// failure shown here ends the game.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this );
		
		alertBuilder.setMessage( message );
		alertBuilder.setCancelable( false );
		alertBuilder.setPositiveButton( getString(R.string.WITHUS_CONFIRM), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
            {
				finish();
            }
		});
		
		AlertDialog alert = alertBuilder.create();
		
		alert.setTitle( getString(R.string.APPLICATION_NAME) );
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	//=================================================================================================
	// LICENSE CHECK
	//=================================================================================================
	public void verifyLicense()
	{
		// A null checker means no license check: success goes to the native side at once, with no
		// dialog.
		final MarketLicenseChecker checker = getLicenseChecker();
		
		if( checker == null )
		{
			onSuccessPackageCheck();
		}
		else
		{
			showStatusBar( R.string.APPLICATION_CHECK_PACKAGE );
			
			Handler handler = new Handler();
			
			// The check starts 1000 ms after the status dialog appears. The dialog stays until
			// something hides it; checkValidVersion is the shown path that does.
			handler.postDelayed( new Runnable()
	        {
	            public void run()
	            {
	            	boolean status = checker.check( new MarketLicenseChecker.Delegate()
	        		{
	        			@Override
	        			public void onSuccess()
	        			{
	        				onSuccessPackageCheck();
	        			}
	
	        			@Override
	        			public void onFailure(String message)
	        			{
	        				showAlertMessageBox( message );
	        			}
	        		} );
	            	
	            	// A false return from check() means the check could not run, and it gets the
	            	// generic invalid-package alert, which also finishes the activity.
	            	if( !status )
	            		showAlertMessageBox( getString(R.string.APPLICATION_INVALID_PACKAGE) );
	            }
	        }, 1000);
		}
	}
	
	//=================================================================================================
	// VERSION CHECK
	//=================================================================================================

	public void checkValidVersion()
	{
		// Clears the status dialog left by verifyLicense. It is queued, so it runs after the
		// current handler message.
		requestHideStatusBar();
		
		final VersionChecker checker = new VersionChecker( this );
		
		// Success and failure both close the connecting dialog and let the game go on. Only
		// onUpdate leads elsewhere.
		checker.check( new VersionChecker.Delegate() {

			@Override
			public void onSuccess()
			{
				WUMatchConnectingDialog.close();
				onSuccessVersionCheck();
			}

			@Override
			public void onFailure( String message )
			{
				WUMatchConnectingDialog.close();
				onSuccessVersionCheck();
			}

			@Override
			public void onUpdate()
			{
				WUMatchConnectingDialog.close();
				
				// Re-posts through the handler so updateApplication runs on the handler thread.
				final Message msg = sInstance.mNativeHandler.obtainMessage();
				msg.what = NATIVE_HANDLER_UPDATE;
				sInstance.mNativeHandler.sendMessage(msg);
			}
		});
		
		// The success and failed callbacks do nothing. Cancelling the dialog stops the checker and
		// continues as if the check had passed.
		WUMatchConnectingDialog.show( this, R.string.APPLICATION_CHECK_VERSION, new WUResultDelegate() {

			@Override
			public void onSuccess()
			{
				
			}

			@Override
			public void onFailed()
			{
				
			}

			@Override
			public void onCanceled()
			{
				checker.cancel();
				WUMatchConnectingDialog.close();
				onSuccessVersionCheck();
			}
		});
	}
	
	/**
	 * Implemented in the loaded native libraries; they tell the game that a startup check has
	 * finished.
	 */
	public static native void onSuccessPackageCheck();
	public static native void onSuccessVersionCheck();

	//=================================================================================================
	// UPDATE APPLICATION
	//=================================================================================================

	public void updateApplication()
	{
		// The dialog can't be cancelled. Confirm finishes the activity only when an updater exists
		// and update() returns true; otherwise the dialog just closes.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this );
		
		alertBuilder.setMessage( getString(R.string.APPLICATION_PREPARED_UPDATE) );
		alertBuilder.setCancelable( false );
		alertBuilder.setPositiveButton( getString(R.string.WITHUS_CONFIRM), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id)
            {
				final Updater updater = getUpdater();
				
				if( updater != null && updater.update() )
					finish();
            }
		});
		
		AlertDialog alert = alertBuilder.create();
		
		alert.setTitle( getString(R.string.APPLICATION_NAME) );
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}
	
	//=================================================================================================
	// GET_FULL_VERSION
	//=================================================================================================
	
	public void getFullVersion()
	{
		// A null inducer makes this a no-op; the activity finishes only when induce() returns
		// true.
		final Inducer inducer = getFullVersionInducer();
		
		if( inducer != null )
		{
			if( inducer.induce() )
				finish();
		}
	}
	
	//=================================================================================================
	// NATIVE INTERFACE
	//=================================================================================================
	public static void SlimesCheckValidPackage()
	{
		// This and the other Slimes* posting methods only enqueue a code, so the caller returns at
		// once and the work runs later on mNativeHandler's thread.
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_PACKAGE_CHECK;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void SlimesCheckValidVersion()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_VERSION_CHECK;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void SlimesHelpStage()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_HELP_STAGE;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void SlimesHelpChallenge()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_HELP_CHALLENGE;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void SlimesHelpMatch()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_HELP_MATCH;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	/**
	 * Returns the app's private data directory from ApplicationInfo.dataDir.
	 */
	public String getDataPath()
	{
    	PackageManager packMgmr = getApplication().getPackageManager();
        ApplicationInfo applicationInfo = null;
        
		try
		{
			String packageName = getApplication().getPackageName();
			applicationInfo = packMgmr.getApplicationInfo( packageName, 0 );
		}
		catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
			// The stack trace is printed and then a RuntimeException is thrown, since the data
			// path is needed at startup.
			throw new RuntimeException( "Unable to locate assets, aborting..." );
		}
 
		return applicationInfo.dataDir;
    }
		
	/**
	 * Returns the value cached in onCreate.
	 */
	public static String SlimesGetDataPath()
	{
		return sInstance.mDataPath;
	}
	
	public static String SlimesGetVersion()
	{
		return sInstance.getPackageVersion();
	}
	
	/**
	 * Inverts isFullVersion, so SlimesActivity reports false.
	 */
	public static boolean SlimesIsLiteVersion()
	{
		return !sInstance.isFullVersion();
	}
	
	/**
	 * Despite its name, this posts GET_FULL_VERSION, which leads to getFullVersion and the
	 * subclass's inducer.
	 */
	public static void SlimesGetLiteVersion()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_GET_FULL_VERSION;
		sInstance.mNativeHandler.sendMessage(msg);
	}
		
	//=================================================================================================
    //DASHBOARD VISIBILITY RECEIVER
    //=================================================================================================
    private final BroadcastReceiver mDashboardVisibilityReceiver = new BroadcastReceiver() {
        
    	// Registered in onCreate and unregistered in onDestroy.
    	@Override    	
        public void onReceive(Context context, Intent intent) {
        	
            final String action = intent.getAction();
            
            if( WithUs.ACTION_WITHUS_DASHBOARD_VISIBILITY.equals(action) )
            {
            	// A missing extra defaults to INVISIBLE, which matches neither branch below, so
            	// nothing happens.
            	final int visibility = intent.getIntExtra( WithUs.EXTRA_VISIBILITY, View.INVISIBLE );
            	
            	// The dashboard closing (GONE) resumes the game and the dashboard showing
            	// (VISIBLE) pauses it. Other values are ignored.
            	if( View.GONE == visibility )
                    MatchService.onWUResume();
                else if( View.VISIBLE == visibility )
                	MatchService.onWUPause();
            }
        }
    };
    
    //=================================================================================================
    // NATIVE HANDLER.
    //=================================================================================================
	public Handler mNativeHandler = new Handler() {
		// Bound to the looper of the thread that built the activity, so each case, including
		// dialog creation, runs there. Unknown codes fall through to the default handler.
		public void handleMessage(Message msg) {

			switch( msg.what )
			{
				case NATIVE_HANDLER_PACKAGE_CHECK:
					verifyLicense();
					break;
				case NATIVE_HANDLER_VERSION_CHECK:
					checkValidVersion();
					break;
				case NATIVE_HANDLER_HELP_STAGE:
					new SlimesHelpDialog( MainActivity.this, "stage" ).show();
					break;
				case NATIVE_HANDLER_HELP_CHALLENGE:
					new SlimesHelpDialog( MainActivity.this, "challenge" ).show();
					break;
				case NATIVE_HANDLER_HELP_MATCH:
					new SlimesHelpDialog( MainActivity.this, "match" ).show();
					break;
				case NATIVE_HANDLER_UPDATE:
					updateApplication();
					break;
				case NATIVE_HANDLER_GET_FULL_VERSION:
					getFullVersion();
					break;
				
				case NATIVE_HANDLER_SHOW_STATUSBAR:
					showStatusBar( msg.arg1 );
					break;
				case NATIVE_HANDLER_HIDE_STATUSBAR:
					hideStatusBar();
					break;
			}
			
			super.handleMessage(msg);
		}
	};
}
