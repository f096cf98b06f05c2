/*
 * Holds the single SDK state object: the activity, connection info, preferences, HTTP client,
 * login flag and local user. `initialize` creates it once and `uninitialize` clears it. The
 * request classes reach it through `instance()` and send their HTTP requests through
 * `makeRequest`. Login runs either silently in `tryLogIn` with stored credentials or through the
 * gate dialog. The gate dialog's outcome goes to the delegate held in `mLoginResultDelegate`
 * through the `onLogin` callbacks. Matching goes through `startMatchService`, which checks the
 * network, asks for login when needed, then creates or reuses the `WUMatchService` singleton.
 */
package com.syverix.withus.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.facebook.android.R;
import com.syverix.withus.WUConnectionInfo;
import com.syverix.withus.WUPreference;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.request.WUClient;
import com.syverix.withus.internal.request.WUHttpUriRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;
import com.syverix.withus.match.WUMatchService;
import com.syverix.withus.ui.WUDashboardDialog;
import com.syverix.withus.ui.WUGateDialog;
import com.syverix.withus.ui.WULoginDialog;
import com.syverix.withus.ui.WUNotification;
import com.syverix.withus.ui.WUProgressDialog;
import com.syverix.withus.ui.WUSignupDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WUInternal {
	private static final String VERSION = "1.0.0";
	/**
	 * Default base URL; `getServerUrl` lets the system property `withus.server.url` override it.
	 */
	private static final String SERVER_URL = "https://service1.example/withus";
	
	/**
	 * The constructor sets it and `uninitialize` resets it to null, so `instance()` returns null
	 * before `initialize` and after `uninitialize`.
	 */
	private static WUInternal sInstance = null;
	
	/**
	 * Made with the no-argument `Handler` constructor, so it is bound to the Looper of the thread
	 * that calls `initialize`; `runOnUiThread` and `displayErrorDialog` post to that thread.
	 */
	private Handler mMainThreadHandler;
	
	/**
	 * Delegate of the current login attempt, kept only until one of the `onLogin` callbacks fires;
	 * a later `showLoginView` replaces it.
	 */
	private WUResultDelegate mLoginResultDelegate = null;
	private boolean mRememberAccountInfo = true;
	private WUUser mUser = null;
	private boolean mLoggedIn = false;
	private boolean mTransactionLoggedIn = false;
	
	// android
	private final Activity mActivity;

	/**
	 * Returns null before `initialize`; the request classes call methods on the result directly,
	 * so `initialize` must run before any of them.
	 */
	public static WUInternal instance(){
		return sInstance;
	}
	
	/**
	 * Reads the property on each call and falls back to `SERVER_URL` when it is unset.
	 */
	public static final String getServerUrl() {
		return System.getProperty("withus.server.url", SERVER_URL);
	}
	
	public static final String getVersion() {
		return VERSION;
	}
	
	/**
	 * Wi-Fi is checked before mobile, so when both are connected the result is `TYPE_WIFI`. The
	 * result is -1 when neither is connected or no `ConnectivityManager` is returned.
	 * `isAvailableNetworkDevice` tests for a value of zero or more, which both type constants
	 * meet.
	 */
	public static int getAvailableNetworkDevice(Context context){
		ConnectivityManager com = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (com != null){
			NetworkInfo wifiInfo = com.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && wifiInfo.isConnected()){			
				return ConnectivityManager.TYPE_WIFI;
			}
			
			NetworkInfo mobileInfo = com.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null && mobileInfo.isConnected()){
				return ConnectivityManager.TYPE_MOBILE;
			}
		}
		
		return -1;
	}
	
	// public member
	public final String getAppId() { return mConnectionInfo.mAppId; }
	public final String getAppVersion() { return mConnectionInfo.mAppVersion; }
	public final String getAppDistType() { return mConnectionInfo.mAppDistType; }

	// private member
	private final WUConnectionInfo mConnectionInfo;
	private final WUPreference mPreference;
	private final WUClient mClient;
	private final WUMatchService.Interface mMatchDelegate;
	private final WUSyncedPreference mPrefs;
	
	// Getter/Setter
	public Context getContext(){
		return mActivity;
	}
	public WUConnectionInfo getConnectionInfo(){
		return mConnectionInfo;
	}
	public WUPreference getPreference(){
		return mPreference;
	}
	public WUClient getHttpClient(){
		return mClient;
	}
	
	//private constructor
	private WUInternal(Activity activity,
								   WUConnectionInfo connectionInfo, 
								   WUMatchService.Interface cb) {
		// The instance is published before its remaining fields are assigned; `initialize` then
		// assigns the same object again.
		sInstance = this;
		
		mActivity = activity;
		mConnectionInfo = connectionInfo;
		mMatchDelegate = cb;
		
		// Sets the server URL that the request classes pass requests to.
		WUHttpUriRequest.setServerUrl(getServerUrl());
		
		mPreference = new WUPreference(activity);
		mMainThreadHandler = new Handler();
		mPrefs = new WUSyncedPreference(activity);
		mClient = new WUClient("", "", mPrefs);
	}
	
	public boolean isAvailableNetworkDevice(){
		int availableDevice = WUInternal.getAvailableNetworkDevice(mActivity);
		return (availableDevice >= 0);
	}
	
	public boolean isDashboardVisible(){
		return WUDashboardDialog.isVisible();
	}
	
	/**
	 * The Facebook callback gets the result first; the return value comes only from the dashboard.
	 */
	public boolean delegateActivityResult(int requestCode, int resultCode, Intent data){
		WUFacebook.authorizeCallback(requestCode, resultCode, data);
		return WUDashboardDialog.delegateActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * `uninitialize` calls this, so teardown clears the login flag and stops any match service.
	 */
	private void release() {
		logOut();
	}
	
	public final void runOnUiThread(Runnable runnable){
		mMainThreadHandler.post(runnable);
	}
	
	/**
	 * Returns true when a network, auto-login and a saved account are all present, even if a login
	 * already in progress means no new request is sent. On success the login dialog closes with
	 * true after the photo step. On failure it closes with false and the server message.
	 */
	public boolean tryLogIn(){
		boolean processing = false;
		
		if (isAvailableNetworkDevice() &&
				getPreference().isAutoLogin() &&
				mPreference.isExistAccountInfo()){
			processing = true;
			
			if (WUAccountRequest.isLoginProcessing() == false){
				String userId = mPreference.getAccountUserId();
				String password = mPreference.getAccountPassword();
				
				WUAccountRequest accountRequest = new WUAccountRequest();
				
				accountRequest.login(mActivity, userId, password, new WUJSONRequestDelegate() {
					@Override
					public void onSuccess(JSONObject jsonBody) {
						// Uses the local user held by `WUInternal`; this callback needs it to be
						// non-null.
						WUUser userInfo = WUInternal.instance().getLocalUser();
						
						WUPhotoRequest photoRequest = new WUPhotoRequest();
						// The login dialog closes after the photo step ends. A user with no photo
						// filename has no photo step, so download sends nothing and it closes here.
						if (userInfo.getPhotoFilename().length() == 0) {
							WULoginDialog.close(true);
						}
						photoRequest.download(userInfo, new WUImageRequestDelegate() {
							@Override
							public void onSuccess(Bitmap image) {
								WUInternal.instance().saveLocalPlayerPhoto(image);
								WULoginDialog.close(true);
							}
							
							@Override
							public void onFailure(String message) {
								// A failed photo download closes the dialog as a failure even
								// though the account login itself succeeded.
								WULoginDialog.close(false, message);
							}
						});
						
						
					}
					
					@Override
					public void onFailure(JSONObject jsonBody, String message) {
						WULoginDialog.close(false, message);
					}
				});
			}
		}
		
		return processing;
	}
	
	public final void makeRequest(WUHttpUriRequest request) {
		mClient.makeRequest(request);
	}
	
	private void showDashboard(Activity activity, int defaultTab){
		WUDashboardDialog.open(activity, defaultTab);
	}
	
	private void showDashboard(Activity activity){
		showDashboard(activity, WUDashboardDialog.TAB_VIEW_DEFAULT);
	}
	
	/**
	 * When logged out, the dashboard opens only after the login flow reports success; failure or
	 * cancellation does nothing.
	 */
	public void openDashboard(final Activity activity){
		if (isLoggedIn() == false){
			showLoginView(new WUResultDelegate() {
				@Override
				public void onSuccess() {
					showDashboard(activity);
				}
				
				@Override
				public void onFailed() {
				}
				
				@Override
				public void onCanceled() {
				}
			});
		}else{
			showDashboard(activity);
		}
	}
	
	public boolean isRememberAccountInfo(){
		return mRememberAccountInfo;
	}
	
	public void showGateDialog(){
		WUGateDialog.open(mActivity);
	}
	
	public void showGateDialog(WUResultDelegate resultDelegate){
		WUGateDialog.open(mActivity, resultDelegate);
	}
	
	/**
	 * Without a network it hides progress, shows a notice, calls `onCanceled` at once and returns
	 * false. Otherwise it stores the delegate and also hands it to the gate dialog.
	 */
	public boolean showLoginView(WUResultDelegate resultDelegate){
		if (isAvailableNetworkDevice()){
			mLoginResultDelegate = resultDelegate;
			
			showGateDialog(resultDelegate);
		}else{
			WUProgressDialog.hideProgress();
			WUNotification.showNotification(R.string.WITHUS_COULD_NOT_FIND_AVAILABLE_NEWORK_DEVICE, Gravity.TOP);
			resultDelegate.onCanceled();
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Each of the three callbacks fires the stored delegate at most once and then clears it, so a
	 * second call with no new `showLoginView` does nothing.
	 */
	public void onLoginSuccess(){
		if (mLoginResultDelegate != null){
			mLoginResultDelegate.onSuccess();
		}
		mLoginResultDelegate = null;
	}
	
	public void onLoginFailed(){
		if (mLoginResultDelegate != null){
			mLoginResultDelegate.onFailed();
		}
		mLoginResultDelegate = null;
	}
	
	public void onLoginCanceled(){
		if (mLoginResultDelegate != null){
			mLoginResultDelegate.onCanceled();
		}
		mLoginResultDelegate = null;
	}
	
	public void signup(WUResultDelegate signupDelegate){
		WUSignupDialog.open(mActivity, signupDelegate);
	}
	
	/**
	 * Only the first call builds the instance; later calls, even with another activity, are
	 * ignored until `uninitialize`.
	 */
	public static void initialize(Activity activity,
										WUConnectionInfo connectionInfo, 
										WUMatchService.Interface cb) {
	    if (sInstance == null) {
	    	sInstance = new WUInternal(activity, connectionInfo, cb);
	    }
	}
	
	/**
	 * Logs out and stops matching before dropping the instance, so a later `initialize` builds a
	 * fresh one.
	 */
	public static void uninitialize() {
		if(sInstance != null) {
	    	sInstance.release();
	    	sInstance = null;
	    }
	}
	
	public void displayErrorDialog(final CharSequence message) {
		// Posted to the handler's thread because the dialog must be shown from the UI thread; the
		// `OK` button only dismisses it.
		mMainThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity).setMessage(message).setNegativeButton("OK", null).show();
			}
		});
	}

	/////////////////////////////////////////////////////

	public WUUser initUserInfo(int userIdx, String nickName) {
		// Replaces any earlier user. The photo comes from the file `saveLocalPlayerPhoto` writes
		// and stays unset when that file is missing or `decodeFile` returns null.
		mUser = new WUUser(userIdx, nickName);
		
		String filePath = getLocalPhotoFilePath();
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		
		if (bitmap != null) {
			mUser.setPhoto(bitmap);
		}
		
		return mUser;
	}
	
	public void setUserInfo(String nickname, String introduction, Bitmap photo) {		
		// Does nothing until `initUserInfo` has created a user.
		if (mUser != null) {
			mUser.setNickname(nickname);
			mUser.setIntroduction(introduction);
			mUser.setPhoto(photo);
		}
	}
	
	public void saveLocalPlayerPhoto(Bitmap bm) {
		try {
			//기존에 있는 파일 삭제
    		String filename = "wu_local_photo.png";
    		// The old file is deleted before the new one is written, so the cached photo is always
    		// the latest download. Any error while writing is dropped silently; the file is closed.
    		mActivity.deleteFile(filename);

			// `MODE_PRIVATE` keeps the file in app-private storage under the same name
			// `getLocalPhotoFilePath` resolves.
			FileOutputStream fm = mActivity.openFileOutput(filename, Activity.MODE_PRIVATE);
            if (fm != null) {        		            	
            	try {
            		bm.compress(Bitmap.CompressFormat.PNG, 100, fm);
            		fm.flush();
            	} finally {
            		fm.close();
            	}
            }
            
		} catch (Exception e) {
		
		}
	}
	
	public WUUser getLocalUser() {
		return mUser;
	}
	
	/**
	 * Setting true also sets up the Facebook helper with the activity; setting false only clears
	 * the flag.
	 */
	public void loggedIn(boolean loggedIn){
		mLoggedIn = loggedIn;
		if (mLoggedIn){
			WUFacebook.initialize(mActivity);
		}
	}
	
	public boolean isLoggedIn(){
		return mLoggedIn;
	}
	
	/**
	 * Saved account info is kept, so `tryLogIn` can log in again afterwards; only `clearLoginInfo`
	 * removes it.
	 */
	public void logOut() {
		loggedIn(false);
		stopMatchService();
	}
	
	public void clearLoginInfo(){
		mPreference.clearAccountInfo();
	}
	
	/////////////////////////////////////////////////////
	// score
	public void updateApplicationPoint(int appType, int appLevel, int point){
		// Does nothing while logged out.
		if (isLoggedIn()){
			WUScoreRequest scoreRequest = new WUScoreRequest();
			scoreRequest.update(appType, appLevel, point, new WUJSONRequestDelegate() {
				@Override
				public void onSuccess(JSONObject jsonBody) {
					if (WUFacebook.isEnabled()){
						try {
							// A missing `updated` key throws a `JSONException`, which is dropped.
							// A positive value is grouped by `DecimalFormat` in the default
							// locale, for example 1234567 becomes `1,234,567` in an English
							// locale. The grouped value is then posted with the user's Facebook
							// name.
							int updated = jsonBody.getInt("updated");
							if (updated > 0){
								String caption = mActivity.getString(R.string.WITHUS_CHALLENGE_SCORE_UPDATE_CAPTION);
								String name = WUFacebook.instance().getName();
								DecimalFormat format = new DecimalFormat("###,###");
								String scoreText = format.format(updated);
								String message = String.format(mActivity.getString(R.string.WITHUS_CHALLENGE_SCORE_UPDATE_MESSAGE),
																name,
																scoreText);
								
								WUFacebook.write(caption, message);
							}
						} catch (JSONException e) {
						}
					}
				}
				
				@Override
				public void onFailure(JSONObject jsonBody, String message) {
				}
			});
		}
	}
	
	/////////////////////////////////////////////////////
	public WUMatchService initMatchService(Activity activity){
		// Reuses the existing match service singleton and builds a new one only when none exists;
		// an `IOException` from its constructor gives null.
		WUMatchService matchService = WUMatchService.instance();
		if (matchService == null){
			try {
				matchService = new WUMatchService(activity, mMatchDelegate);
			} catch (IOException e) {
				matchService = null;
			}
		}
		
		return matchService;
	}
	
	/**
	 * Returns true whenever a network exists, even while login is still pending or if the match
	 * later fails to start. Without a network it hides progress, shows a notice, reports the
	 * connection as cancelled and returns false. When logged out, the match starts only on the
	 * gate dialog's success.
	 */
	public boolean startMatchService(final int targetId){
		boolean processed = false;
		
		if (isAvailableNetworkDevice() == true){
			processed = true;
			
			if (isLoggedIn() == false){
				showGateDialog(new WUResultDelegate() {
					@Override
					public void onSuccess() {
						startMatch(targetId);
					}
					
					@Override
					public void onFailed() {
						WUProgressDialog.hideProgress();
						mMatchDelegate.onConnectionCancelled();
					}
					
					@Override
					public void onCanceled() {
						WUProgressDialog.hideProgress();
						mMatchDelegate.onConnectionCancelled();
					}
				});				
			}else {							
				startMatch(targetId);
			}
		}else{
			WUProgressDialog.hideProgress();
			WUNotification.showNotification(R.string.WITHUS_COULD_NOT_FIND_AVAILABLE_NEWORK_DEVICE, Gravity.TOP);
			mMatchDelegate.onConnectionCancelled();
		}
		
		return processed;
	}
	
	public boolean startMatchService(){
		// Passes a target id of 0.
		return startMatchService(0);
	}
		
	public String getLocalPhotoFilePath() {
		return mActivity.getFileStreamPath("wu_local_photo.png").getPath();
	}
	
	/**
	 * If a match service already exists it returns true without calling `start`; `start` runs only
	 * on a newly built service. Returns false when construction failed.
	 */
	public boolean startMatch(int targetId){
		boolean successful = false;
		
		if (isMatchServiceAvailable()){
			successful = true;
		}else{
			WUMatchService matchService = initMatchService(mActivity);
			if (matchService != null){				
				successful = matchService.start(targetId);
			}
		}
		
		return successful;
	}
	
	public void stopMatchService(){
		// Does nothing when no match service exists.
		WUMatchService matchService = WUMatchService.instance();
		if (matchService != null){
			matchService.stop();
		}
	}
	
	public WUMatchService matchService(){
		return WUMatchService.instance();
	}
	
	public boolean isMatchServiceAvailable(){
		WUMatchService matchService = WUMatchService.instance();
		return (matchService != null);
	}
	
	/**
	 * Opens the dashboard on the Friends tab. The handler and message ids are not used.
	 */
	public void friendsDialog(Handler delegateHandler, int postMessageId, int cancelMessageId) {
		showDashboard(mActivity, WUDashboardDialog.TAB_VIEW_FRIENDS);
	}

    
	public void showGuide() {
		// The guide notice is shown only while logged out.
		if (isLoggedIn() == false){
			String guideText = mActivity.getString(R.string.WITHUS_GUIDE_MESSASGE);
			WUNotification.showNotification(guideText, Gravity.TOP);
		}
	}

	// Transaction
	public void loggedInToTransaction(boolean result){
		mTransactionLoggedIn = result;
	}

	/////////////////////////////////////////////////////
	public Handler mMatchUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				// match invitation
				case WUMatchService.UI_MSG_INVITEDH:
					WUMatchService.instance().onInvited(msg.arg1, (String)msg.obj, msg.arg2);
					break;
			}
		}
	};
}
