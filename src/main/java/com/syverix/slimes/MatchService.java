/*
 * Bridges the WithUs match service and the native game. Static WU* methods either call the WithUs
 * SDK directly or post a code to mNativeHandler, so the SDK call runs on the thread that built
 * this object. WUMatchService.Interface callbacks are forwarded to native static methods, with
 * game payloads decoded from transaction streams by their id. The constructor sets sInstance, and
 * the static methods that read it need a MatchService to exist first, as MainActivity.onCreate
 * arranges. mPauseHandler lets the friends dialog pause and resume the game through onWUPause and
 * onWUResume.
 */
package com.syverix.slimes;

import android.os.Handler;
import android.os.Message;

import com.syverix.withus.WUUser;
import com.syverix.withus.WithUs;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.match.WUInputStream;
import com.syverix.withus.match.WUMatchService;
import com.syverix.withus.match.WUOutputStream;
import com.syverix.withus.ui.WUProgressDialog;

import java.util.Locale;

public class MatchService implements WUMatchService.Interface
{
	/**
	 * The most recently constructed instance; static methods that use it throw
	 * NullPointerException until one exists.
	 */
	private static MatchService sInstance;
	
	private final MainActivity mActivity;
	
	/**
	 * Set from MainActivity.isFullVersion() and sent with every match registration.
	 */
	private final boolean mIsUnlimitedVersion;
	
	//=================================================================================================
	// WITHUS PAUSE HANDLER.
	//=================================================================================================
	public final static int PAUSE_HANDLER_PAUSE = 100;
	/**
	 * Codes handed to WithUs.showMatchFriendsDialog together with mPauseHandler; that dialog posts
	 * them back here.
	 */
	public final static int PAUSE_HANDLER_RESUME = 101;
	
	/**
	 * Runs on the thread that created this service and turns the friends dialog's pause and resume
	 * messages into native calls.
	 */
	public Handler mPauseHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch( msg.what )
			{
				case PAUSE_HANDLER_PAUSE:
					onWUPause();
					break;
				case PAUSE_HANDLER_RESUME:
					onWUResume();
					break;
			}
			
			super.handleMessage(msg);
		}
	};

	//=================================================================================================
	// CONSTRUCTOR.
	//=================================================================================================
	public MatchService( MainActivity activity, boolean isUnlimitedVersion )
	{
		sInstance = this;
		mActivity = activity;
		mIsUnlimitedVersion = isUnlimitedVersion;
	}
	
	//=================================================================================================
	// NATIVE INTERFACE
	//=================================================================================================
	
	public boolean isUnlimitedVersion()
	{
		return mIsUnlimitedVersion;
	}
	
	public static void WUHideProgress()
	{
		WUProgressDialog.hideProgress();
	}
	
	public static void WUTryLogin()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_TRY_LOGIN;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void WUOpenDashboard()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_OPEN_DASHBOARD;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	/**
	 * Only stageScore and frames reach updateApplicationPoint, with a constant first argument of
	 * 1.
	 */
	public static void WUUpdateChallengeScore(int stageScore, int frames, int playTime)
	{
		WUInternal.instance().updateApplicationPoint( 1, stageScore, frames );
	}
	
	public static void WUMatchStartService()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_START_MATCH_SERVICE;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void WUMatchStopService()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_STOP_MATCH_SERVICE;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	public static void WUShowGuide()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_SHOW_WITHUS_GUIDE;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	/**
	 * Match calls check for a missing match service first, so the native side can call them
	 * outside a match and they quietly do nothing.
	 */
	public static void WUMatchPreparedScene()
	{
		WUMatchService transaction = WUMatchService.instance();
		
		if( transaction != null )
			transaction.onPreparedMatchScene();
	}
	
	public static String WUMatchGetLocalPhoto()
	{
		return WUInternal.instance().getLocalPhotoFilePath();
		
	}
	
	/**
	 * Registration carries the unlimited flag from MainActivity.isFullVersion(); SlimesActivity
	 * sends true.
	 */
	public static void WUMatchRegister()
	{
		WUMatchService transaction = WUMatchService.instance();
		
		if( transaction != null )
			transaction.matchRegister( sInstance.isUnlimitedVersion() );
	}
	
	/**
	 * From here on the service comes from WUInternal.instance().matchService() instead of
	 * WUMatchService.instance(); both are null-checked.
	 */
	public static void WUMatchReportPrepared()
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.matchPrepared();
	}
	
	public static void WUMatchPlayState( int state, int level )
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.state(state, level);
	}
	
	public static void WUMatchStart()
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.matchStart();
	}
	
	public static void WUMatchPlayEnd()
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.matchEndPlay();
	}
	
	public static void WUMatchPlayResultConfirm()
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.confirmPlayerResult();
	}
	
	public static void WUMatchRewardConfirm()
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.confirmReward();
	}
	
	public static void WUMatchUnregister()
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
			transaction.matchUnregister();
	}
	
	public static void WUMatchSendSlimes( int slime )
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
		{
			// Frames one int under the SLIMES_SLIMES id. For example, WUMatchSendSlimes(3) sends
			// id 100 with value 3, and the receiving onMatchPlayTransaction turns it into
			// onWUMatchSlimesSnuggled(3).
			final WUOutputStream stream = new WUOutputStream( SLIMES_SLIMES );
			stream.write_int( slime );
			
			transaction.sendTransaction(stream);
		}
	}
	
	public static void WUMatchSendFieldState( int flip )
	{
		WUMatchService transaction = WUInternal.instance().matchService();
		
		if( transaction != null )
		{
			// Uses the SLIMES_FIELD id (101), so the receiver routes the int to
			// onWUMatchFieldState.
			final WUOutputStream stream = new WUOutputStream( SLIMES_FIELD );
			stream.write_int( flip );
			
			transaction.sendTransaction(stream);
		}
	}
	
	public static void WUMatchFriends()
	{
		final Message msg = sInstance.mNativeHandler.obtainMessage();
		msg.what = NATIVE_HANDLER_SHOW_FRIENDS_LIST;
		sInstance.mNativeHandler.sendMessage(msg);
	}
	
	/**
	 * Compares only the language part of the default locale with Locale.KOREAN's code "ko", so a
	 * ko_KR locale returns true and en_US returns false.
	 */
	public static boolean WUIsKoreanLanguage()
	{
		final String language = Locale.getDefault().getLanguage();
		return language.equals(Locale.KOREAN.toString());
	}
	
	public static boolean WUIsDisplayLegalGrade()
	{
		return sInstance.mActivity.isDisplayLegalGrade();
		
	}
	
	/**
	 * Finishes the activity, which leads to MainActivity.onDestroy.
	 */
	public static void WUQuitApplication()
	{
		sInstance.mActivity.finish();
	}
	
	//=================================================================================================
	// WITHUS NATIVE HANDLER.
	//=================================================================================================
	
	public final static int NATIVE_HANDLER_TRY_LOGIN 				= 1;
	/**
	 * These codes belong to this service's own handler, so they can't clash with MainActivity's
	 * codes even though the values are small.
	 */
	public final static int NATIVE_HANDLER_OPEN_DASHBOARD 			= 2;
	public final static int NATIVE_HANDLER_START_MATCH_SERVICE 	= 3;
	public final static int NATIVE_HANDLER_STOP_MATCH_SERVICE 		= 4;
	public final static int NATIVE_HANDLER_SHOW_FRIENDS_LIST 		= 5;
	public final static int NATIVE_HANDLER_SHOW_WITHUS_GUIDE 		= 6;
	
	public Handler mNativeHandler = new Handler() {
		
		// Created with this service inside MainActivity.onCreate, so every WithUs call below runs
		// on that thread's looper. Unknown codes are ignored.
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
				case NATIVE_HANDLER_TRY_LOGIN:
					WithUs.tryLogin();
					break;
				case NATIVE_HANDLER_OPEN_DASHBOARD:
					WithUs.openDashboard( mActivity );
					break;
				case NATIVE_HANDLER_START_MATCH_SERVICE:
					WithUs.startMatchService();
					break;
				case NATIVE_HANDLER_STOP_MATCH_SERVICE:
					WithUs.stopMatchService();
					break;
				case NATIVE_HANDLER_SHOW_WITHUS_GUIDE:
					WithUs.showGuide();
					break;
				case NATIVE_HANDLER_SHOW_FRIENDS_LIST:
					WithUs.showMatchFriendsDialog( mPauseHandler, PAUSE_HANDLER_PAUSE, PAUSE_HANDLER_RESUME );
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	//=================================================================================================
	// WITHUS CALLBACK.
	//=================================================================================================

	@Override
	public void onConnectionFailed()
	{
		onWUMatchConnectionFailed();
	}

	@Override
	public void onConnectionCancelled()
	{
		// A cancelled connection is reported to the game the same way as a failed one.
		onWUMatchConnectionFailed();
	}

	@Override
	public void onDisconnected()
	{
		onWUMatchDisconnected();
	}

	@Override
	public void onDownloadOtherPlayerPhoto()
	{
		onWUMatchUpdateOtherPlayerPhoto();
	}

	@Override
	public void onMatchLoginSucceeded(WUUser userInfo)
	{
		// The user info is not passed to the native side; only the success is signalled.
		onWUMatchLoginSucceeded();
	}

	@Override
	public void onMatchLoginFailed()
	{
		onWUMatchLoginFailed();
	}

	@Override
	public void onMatchRegistered(int availableCount)
	{
		// availableCount is dropped; native code learns only that registration succeeded.
		onWUMatchRegistered();
	}

	@Override
	public void onMatchFailedRegister( int result )
	{
		onWUMatchFailedRegister( result );
	}

	@Override
	public void onEnterPlayer(int playerId)
	{
		onWUMatchEnterPlayer( playerId );
	}

	@Override
	public void onLeavePlayer( int playerIndex )
	{
		onWUMatchLeavePlayer( playerIndex );
	}

	@Override
	public void onMatchCompleted()
	{
		onWUMatchCompleted();
	}

	@Override
	public void onMatchStart()
	{
		onWUMatchStart();
	}

	/**
	 * Intentionally empty; no native notification exists for play init.
	 */
	@Override
	public void onMatchPlayInit()
	{
		
	}

	@Override
	public void onMatchPlayStart( int round, int seed )
	{
		onWUMatchPlayStart( round, seed );
	}

	@Override
	public void onMatchPlayState( int state )
	{
		// The native call takes a second parameter, and 0 is always passed for it from here.
		onWUMatchPlayState( state, 0 );
	}
	
	/**
	 * Transaction ids written by the WUMatchSend* methods and matched in onMatchPlayTransaction;
	 * both ends must use the same values.
	 */
	final public static short SLIMES_SLIMES = 100;
	final public static short SLIMES_FIELD  = 101;

	@Override
	public void onMatchPlayTransaction( byte[] data )
	{
		// Reads the id first, then exactly one int for a known id; a transaction with any other id
		// is dropped without reading its payload.
		WUInputStream transaction = new WUInputStream( data );
		
		switch( transaction.getId() )
		{
			case SLIMES_SLIMES:
				onWUMatchSlimesSnuggled( transaction.read_int() );
				break;
			case SLIMES_FIELD:
				onWUMatchFieldState( transaction.read_int() );
				break;
		}
	}

	/**
	 * Intentionally empty; the end of play is not forwarded.
	 */
	@Override
	public void onMatchPlayEnd(int state)
	{
		
	}

	@Override
	public void onMatchPlayResult(int playerIndex)
	{
		onWUMatchPlayResult( playerIndex );
	}

	@Override
	public void onMatchReward( int rank, int score, int rate )
	{
		// Only the rank is forwarded; score and rate are discarded.
		onWUMatchReward( rank );
	}

	@Override
	public void onMatchEnd()
	{
		onWUMatchEnd();
	}

	@Override
	public void onMatchUnregister( int unregisterCause )
	{
		onWUMatchUnregistered( unregisterCause );
	}
	
	//=================================================================================================
	// WITHUS NATIVE INTERFACE.
	//=================================================================================================

	public native static void onWUPause();
	/**
	 * Besides mPauseHandler, MainActivity's dashboard visibility receiver also calls onWUPause and
	 * onWUResume.
	 */
	public native static void onWUResume();
	
	public native static void onWUCompletedPrepare();
	public native static void onWULoginCompleted();
	
	/**
	 * The callbacks above forward to these; they are implemented in the native libraries that
	 * MainActivity loads.
	 */
	public native static void onWUMatchConnectionFailed();
	public native static void onWUMatchDisconnected();
	public native static void onWUMatchUpdateOtherPlayerPhoto();
	public native static void onWUMatchLoginSucceeded();
	public native static void onWUMatchLoginFailed();
	public native static void onWUMatchRegistered();
	public native static void onWUMatchFailedRegister( int result );
	public native static void onWUMatchEnterPlayer( int playerId );
	public native static void onWUMatchLeavePlayer( int playerIndex );
	public native static void onWUMatchCompleted();
	public native static void onWUMatchStart();	
	public native static void onWUMatchPlayStart( int round, int seed );
	public native static void onWUMatchPlayState( int state, int param );
	public native static void onWUMatchSlimesSnuggled( int slime );
	public native static void onWUMatchFieldState( int field );
	public native static void onWUMatchPlayResult( int playerIndex );
	public native static void onWUMatchReward( int rank );
	public native static void onWUMatchEnd();
	public native static void onWUMatchUnregistered( int unregisterCause );
}
