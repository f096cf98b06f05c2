/*
 * Connects the client to a match server and relays match traffic between the network layer and one
 * listener. start asks WUMatchServerStateRequest for the server list, then, once at least one
 * second has passed, opens a WUMatchSession driven by a WUMatchPacketHandler. Outgoing commands
 * are built as WUOutputStream packets and written through that session. Incoming events arrive
 * through the on... methods, which show notices and forward to the Interface listener. A player
 * table keyed by id, seeded with the local user, tracks who is present, and the unavailable,
 * cancel, failure and disconnect handlers each end in stop, which tears everything down.
 */
package com.syverix.withus.match;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.WUResultDelegate;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;
import com.syverix.withus.ui.WUFriendsDialog;
import com.syverix.withus.ui.WUMatchConnectingDialog;
import com.syverix.withus.ui.WUMatchInvitedDialog;
import com.syverix.withus.ui.WUNotiDialog;
import com.syverix.withus.ui.WUNotification;
import com.syverix.withus.ui.WUProgressDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class WUMatchService {
	/**
	 * Message code that onChallengeFrom sets as msg.what when it posts an incoming challenge to
	 * WUInternal's match UI handler.
	 */
	public static final int UI_MSG_INVITEDH = 1000;
	
	/**
	 * Receives the events this service forwards. Every forwarding call here checks for a null
	 * listener except the two photo-download callbacks.
	 */
	public interface Interface {
		public void onConnectionFailed();
		public void onConnectionCancelled();
		public void onDisconnected();
		
		public void onMatchLoginSucceeded(WUUser localInfo);
		public void onMatchLoginFailed();
		public void onDownloadOtherPlayerPhoto();
		public void onMatchRegistered(int serial);
		public void onMatchFailedRegister(int errorCode);
		public void onMatchCompleted();
		public void onMatchStart();
		public void onMatchPlayInit();
		public void onMatchPlayStart(int seed, int round);
		public void onMatchPlayState(int state);
		public void onMatchPlayTransaction(byte[] transaction);
		public void onMatchPlayEnd(int timeout);
		public void onMatchPlayResult(int result);
		public void onMatchReward(int rank, int matchLevel, int matchExp);
		public void onMatchEnd();
		public void onMatchUnregister(int reason);
		
		public void onEnterPlayer(int playerId);
		public void onLeavePlayer(int playerId);
	};
	
	/**
	 * Set by the constructor and cleared by stop, so instance() returns null before construction
	 * and after any teardown.
	 */
	private static WUMatchService sInstance = null;
	
	public static WUMatchService instance() { return sInstance; } 
	
	/**
	 * Counts only a connected Wi-Fi network. Mobile data or a missing ConnectivityManager yields
	 * false.
	 */
	public static Boolean isAvailable(Context context) {
		ConnectivityManager connectivityManager = 
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isConnected()) return true;
		}
		
		return false;
	}

	private final Activity					mActivity;
									
	private boolean							mStarted = false;
	private long							mStartedTime = 0;
	
	private WUMatchSession					mSession = null;
	private WUMatchPacketHandler			mPacketHandler = null;
	private WUMatchServerStateRequest		mServiceRequest = null;
	
	private Interface						mInterface = null;
	
	private WUFriendsDialog					mFriendsDialog = null;
	
	/**
	 * Keyed by player id. The constructor seeds it with the local user, and stop clears every
	 * entry, the local user included, so playerCount() is 0 after stop.
	 */
	private final HashMap<Integer, WUUser>	mPlayerTable;
	
	private int								mMaster;
	/**
	 * A positive id given to start is challenged once by onPreparedMatchScene and then reset to 0,
	 * so 0 means no pending challenge.
	 */
	private int								mTargetPlayerId = 0;
	
	/**
	 * Publishes itself as the static instance before anything else runs. Requires WUInternal to
	 * already hold a local user, because its id seeds the player table.
	 */
	public WUMatchService(Activity activity, Interface listener) throws IOException {
		sInstance = this;
		
		mActivity = activity;

		mServiceRequest = new WUMatchServerStateRequest();
		mInterface = listener;
		
		mPlayerTable = new HashMap<Integer, WUUser>();
		
		WUUser localInfo = WUInternal.instance().getLocalUser();
		mPlayerTable.put(localInfo.id(), localInfo);
	}
	
	public Context getContext() { return mActivity; }
	
	/**
	 * The outcome is not returned; it reaches the listener through the callbacks that follow. Both
	 * server-list callbacks check mStarted, so a reply arriving after stop or cancel is ignored.
	 */
	public boolean start(int targetPlayerId) {
		mStarted = true;
		mStartedTime = SystemClock.elapsedRealtime();
		
		mTargetPlayerId = targetPlayerId;
		
		WUMatchConnectingDialog.show(mActivity, R.string.WITHUS_CONNECTING_TO_MATCH, new WUResultDelegate() {
			public void onSuccess() {}
			public void onFailed() {}
			// Cancelling the dialog runs onConnectionCancelled, which stops the service and
			// informs the listener.
			public void onCanceled() { onConnectionCancelled(); }
		});
	
		mServiceRequest.serverList(new WUJSONRequestDelegate() {
			public void onSuccess(JSONObject resultDescription) { if (mStarted) onAvailableServerList(); }
			public void onFailure(JSONObject resultDescription, String message) { if (mStarted) onUnavailableServerList(); }
		});
		
		return false;
	}
	
	public void stop() {
		mStarted = false;
		
		mPlayerTable.clear();
		
		if (mSession != null) mSession.stop();
		
		mSession = null;
		mPacketHandler = null;
		
		sInstance = null;
	}
	
	public boolean isAvailable() {
		return mSession != null;
	}
	
	private void connectToMatchService() {
		try {
			// Checked again because the delayed run from onAvailableServerList may fire after the
			// service was stopped.
			if (mStarted == false) return;
			
			WUMatchServerStateRequest.WUMatchServer server = mServiceRequest.findAvailableServer();
			if (server != null) {
				// The session and packet handler share this service. IOException from either
				// constructor goes to onConnectionFailed, and a null server goes to the
				// unavailable-list path.
				mSession = new WUMatchSession(this, mActivity, server.mAddress);
				mPacketHandler = new WUMatchPacketHandler(this, mSession);
				
				WUProgressDialog.hideProgress();
				
				if (mSession.start(mPacketHandler) == false) {
				}
			}
			else {
				onUnavailableServerList();
			}
			
		} catch (IOException e) {
			onConnectionFailed();
		}
	}
	
	public void onAvailableServerList() {
		long elapsedTime = SystemClock.elapsedRealtime();
		
		// Keep the connecting dialog visible for at least one second
		if( elapsedTime - mStartedTime < 1000 ) {
			// Example: if the list arrives 300 ms after start, the connect is posted 700 ms later;
			// at 1200 ms it runs at once. new Handler() binds to the calling thread's Looper, so
			// this must run on a thread that has one.
			long delayTime = 1000 - (elapsedTime - mStartedTime);
			new Handler().postDelayed(new Runnable() {
				public void run() { connectToMatchService(); }
			}, delayTime);
		}
		else {
			connectToMatchService();
		}
	}

	public void onUnavailableServerList() {
		WUMatchConnectingDialog.close();
		
		// The listener hears of the failure before stop clears the session and the player table.
		new WUNotiDialog(mActivity, "/match/error_notices.html").show();
		
		if( mInterface != null ) mInterface.onConnectionFailed();
		
		stop();
	}
	
	public void onConnectionCancelled() {
		WUMatchConnectingDialog.close();
		
		stop();
		
		if (mInterface != null) mInterface.onConnectionCancelled();
	}

	public void onConnectionFailed() {
		// The listener is told first, then the dialog is closed and the service stopped; the
		// notice appears last.
		if( mInterface != null ) mInterface.onConnectionFailed();
	
		WUMatchConnectingDialog.close();
		
		stop();
		
		WUNotification.showNotification(mActivity.getString(R.string.WITHUS_CONNECTION_FAILED), Gravity.TOP);
	}
	
	public void onDisconnected() {
		// Hides any progress dialog last, since an in-flight operation cannot finish once stop has
		// dropped the session.
		if (mInterface != null) mInterface.onDisconnected();
			
		stop();

		WUNotification.showNotification(mActivity.getString(R.string.WITHUS_DISCONNECTED), Gravity.TOP);
		
		WUProgressDialog.hideProgress();
	}
	
	public void friendsDialog(Handler handler, int target, int ui) {
		// Kept in a field so that onRegistered can dismiss it once registration succeeds.
		mFriendsDialog = new WUFriendsDialog(mActivity, handler, target, ui);
		mFriendsDialog.show();
	}
	
	public void onPreparedMatchScene() {
		if (mTargetPlayerId > 0) {
			challengeTo(mTargetPlayerId);
			mTargetPlayerId = 0;
		}
	}
	
	/* Match methods */
	
	public boolean matchRegister(boolean play) {
		// Every outgoing command writes through mSession, so it may only be called between a
		// successful connectToMatchService and stop. Here the packet is a zero byte, then int 0 to
		// play or 1 otherwise.
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_REGISTER);
		stream.write_byte((byte) 0);
		
		if (play) stream.write_int(0);
		else stream.write_int(1);
		
		mSession.write(stream);
		return true;
	}
	
	public boolean matchUnregister() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_UNREGISTER);
		mSession.write(stream);
		
		return true;
	}
	
	public void challengeTo(int playerId) {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_CHALLENGE);
		stream.write_int(playerId);
		mSession.write(stream);
	}
	
	public void acceptChallenge(int playerId) {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_CHALLENGE_RESPONSE);
		
		// Response code 0 accepts the challenge; rejectChallenge sends -1. The challenger's id
		// follows in both cases.
		stream.write_int(0);
		stream.write_int(playerId);
		mSession.write(stream);
	}
	
	public void rejectChallenge(int playerId) {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_CHALLENGE_RESPONSE);
		
		stream.write_int(-1);
		stream.write_int(playerId);
		mSession.write(stream);
	}
	
	public void matchPrepared() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_PREPARE);
		mSession.write(stream);
	}
	
	public void state(int type, int value) {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_STATE);
		stream.write_int(type);
		mSession.write(stream);
	}
	
	public void matchStart() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_START);
		mSession.write(stream);
	}
	
	public void matchEndPlay() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_PLAY_END);
		mSession.write(stream);
	}
	
	public void confirmPlayerResult() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_PLAY_RESULT);
		mSession.write(stream);
	}
	
	public void confirmReward() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_REWARD);
		mSession.write(stream);
	}
	
	public boolean matchEnd() {
		WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_END);
		mSession.write(stream);
		
		return true;
	}
	
	public boolean sendTransaction(WUOutputStream transaction) {
		try {
			WUOutputStream stream = new WUOutputStream(WUProtocol.MATCH_TRANSACTION);
		  
			// The payload is wrapped with its own 16-bit length inside the MATCH_TRANSACTION
			// packet, and WUMatchSession.write adds its outer frame length around the whole thing.
			// An IOException while copying the bytes returns false without writing.
			stream.write_short((short)transaction.size());
			stream.write(transaction.toByteArray());
			
			mSession.write(stream);
			return true;
			
		} catch (IOException e) {
			return false;
		}
	}
	
	/* Match service events */
	
	public void onLoginSucceeded(WUUser localInfo) {
		WUMatchConnectingDialog.close();
	
		// Refreshes the local profile image file before the listener runs, so the listener can
		// read the updated file.
		localInfo.matchSaveProfileImage(mActivity, "wu_local_profile.png");
		
		if (mInterface != null) mInterface.onMatchLoginSucceeded(localInfo);
	}
	
	public void onLoginFailed() {
		WUMatchConnectingDialog.close();
		
		if (mInterface != null) mInterface.onMatchLoginFailed();
	}
	
	public void onRegistered(int serial) {
		// Dismisses the friends dialog at most once; the field is nulled so a later registration
		// skips this.
		if (mFriendsDialog != null) {
			mFriendsDialog.dismiss();
			mFriendsDialog = null;
		}
		
		if (mInterface != null) mInterface.onMatchRegistered(serial);
	}
	
	public void onFailedRegister(int reason) {
		// Only two error codes get specific messages; every other code falls to the generic
		// notice. The listener still receives the raw code.
		switch (reason) {
		case WUProtocol.WU_ERROR_ALREADY_REGISTERED:
			WUNotification.showNotification(mActivity.getString(R.string.WITHUS_MATCH_ALREADY_REGISTERED), Gravity.TOP);
			break;
			
		case WUProtocol.WU_ERROR_LIMITED_PLAYER:
			WUNotification.showNotification(mActivity.getString(R.string.WITHUS_MATCH_LIMITED_PLAY), Gravity.TOP);
			break;
			
		default:
			WUNotification.showNotification(mActivity.getString(R.string.WITHUS_FAILED_TO_REGISTER_FOR_MATCH), Gravity.TOP);
			break;
		}
		
		if (mInterface != null) mInterface.onMatchFailedRegister(reason);
	}
	
	public void onMatchCompleted() {
		if (mInterface != null) mInterface.onMatchCompleted();
	}
	
	public void onMatchStart() {
		if (mInterface != null) mInterface.onMatchStart();
	}
	
	public void onMatchPlayInit() {
		if (mInterface != null) mInterface.onMatchPlayInit();
	}
	
	public void onPlayStart(int seed, int round) {
		if (mInterface != null) mInterface.onMatchPlayStart(seed, round);
	}
	
	public void onPlayState(int state) {
		if (mInterface != null) mInterface.onMatchPlayState(state);
	}
	
	public void onTransaction(byte[] transaction) {
		if (mInterface != null) mInterface.onMatchPlayTransaction(transaction);
	}
	
	public void onPlayEnd(int timeout) {
		if (mInterface != null) mInterface.onMatchPlayEnd(timeout);
	}

	public void onPlayResult(int score) {
		if (mInterface != null) mInterface.onMatchPlayResult(score);
	}
	
	public void onReward(int rank, int matchLevel, int matchExp) {
		WUUser localData = WUInternal.instance().getLocalUser();
		
		// Old values are read before matchReward overwrites them. Example: level 3, exp 40 to
		// level 4, exp 0 saves a new profile image and posts the level-up notice formatted with 4;
		// an unchanged level and exp skips both.
		int nOldMatchLevel = localData.matchLevel();
		int nOldMatchExp = localData.matchExp();
		
		localData.matchReward(rank, matchLevel, matchExp);

		if (matchLevel != nOldMatchLevel || matchExp != nOldMatchExp) {
			localData.matchSaveProfileImage(mActivity, "wu_local_profile.png");
		}
		
		if (matchLevel != nOldMatchLevel) {
			String format = mActivity.getString(R.string.WITHUS_MATCH_LEVEL_UP);
			String message = String.format(format, matchLevel);
			
			WUNotification.showNotification(message, Gravity.TOP);
		}
		
		if (mInterface != null) mInterface.onMatchReward(rank, matchLevel, matchExp);
	}
	
	public void onMatchEnd() {
		if (mInterface != null) mInterface.onMatchEnd();
	}
	
	public void onMatchUnregister(int reason) {
		String message = null;
		
		// Only reasons 1 and 2 produce a notice; any other reason is just forwarded.
		switch (reason) {
		case 1:
			message = mActivity.getString(R.string.WITHUS_MATCH_YOUR_OPPONENT_HAS_LEFT);
			break;
			
		case 2:
			message = mActivity.getString(R.string.WITHUS_MATCH_YOUR_OPPONENT_WAS_A_FORFEIT);
			break;
		}
		
		if (message != null) {
			WUNotification.showNotification(message, Gravity.TOP);
		}
		
		if (mInterface != null) mInterface.onMatchUnregister(reason);
	}
	
	public void onChallengeFrom(int playerId, String name, int code) {
		// Packs the challenger's id into arg1, the code into arg2 and the name into obj for the UI
		// handler, instead of opening a dialog here.
		Message msg = WUInternal.instance().mMatchUIHandler.obtainMessage();
		msg.what = UI_MSG_INVITEDH;
		
		msg.arg1 = playerId;
		msg.arg2 = code;
		msg.obj = name;
		
		WUInternal.instance().mMatchUIHandler.sendMessage(msg);
	}
	
	public void master(int playerId) {
		mMaster = playerId;
	}
	
	public boolean isMaster(int playerId) {
		// mMaster defaults to 0 until master() is called.
		return (mMaster == playerId);
	}
	
	public int playerCount() {
		return mPlayerTable.size();
	}
	
	public Iterator<WUUser> playerIterator() {
		// Iterates the live table values, not a copy; changing the table during iteration makes
		// the iterator throw ConcurrentModificationException.
		return mPlayerTable.values().iterator();
	}
	
	public WUUser findPlayer(int playerId) {
		return mPlayerTable.get(playerId);
	}
	
	public void onEnterPlayer(int playerId, String nickname, String country, int level, int exp, int win, int lose) {
		// An entry with the same id is replaced. The old photo file is deleted first, so a failed
		// download leaves no photo from an earlier opponent.
		WUUser playerInfo = new WUUser(playerId);
		
		mPlayerTable.put(playerId, playerInfo);
		
		playerInfo.setNickname(nickname);
		playerInfo.setCountry(mActivity, country);
		
		playerInfo.matchInfo(level, exp, win, lose);
		playerInfo.matchSaveProfileImage(mActivity, "wu_other_profile.png");
		
		mActivity.deleteFile("wu_other_photo.png");
		
		WUPhotoRequest imageRequest = new WUPhotoRequest();
		imageRequest.download(playerId, new WUImageRequestDelegate() {
			public void onSuccess(Bitmap image) {
				try {
					// MODE_PRIVATE replaces any existing file. The quality value 100 has no effect
					// for lossless PNG.
					FileOutputStream stream = mActivity.openFileOutput("wu_other_photo.png", Context.MODE_PRIVATE);
					if (stream != null) {
						image.compress(Bitmap.CompressFormat.PNG, 100, stream);
						
						stream.flush();
						stream.close();
					}
					
					// Unlike other callbacks, these two do not null-check mInterface. A failed
					// write is reported as a failed download.
					mInterface.onDownloadOtherPlayerPhoto();
					
				} catch (Exception e) {
					onFailure(e.toString());
				}
			}
			
			public void onFailure(String reason) {
				mInterface.onDownloadOtherPlayerPhoto();
			}
		});
		
		// Fires without waiting for the photo; the photo result is reported separately through
		// onDownloadOtherPlayerPhoto.
		if (mInterface != null) mInterface.onEnterPlayer(playerId);
	}
	
	public void onLeavePlayer(int playerId) {
		WUUser playerInfo = mPlayerTable.get(playerId);
		if (playerInfo != null) {
			mPlayerTable.remove(playerId);
		}
		
		// The listener is told even when the id was not in the table.
		if (mInterface != null) mInterface.onLeavePlayer(playerId);
	}
	
	public void onInvited(int playerId, String name, int code) {
		new WUMatchInvitedDialog(mActivity, playerId, name, code).show();
	};
}
