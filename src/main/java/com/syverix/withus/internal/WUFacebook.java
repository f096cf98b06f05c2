/*
 * Keeps one Facebook SDK session for the whole process in sInstance, built either from a token
 * stored in preferences (initialize) or by an interactive authorization (login). A successful
 * authorization saves the new token to preferences and then requests the "me" Graph object to fill
 * the Facebook id and name. On the login path that id is then passed to the account server, and if
 * the server says the account was not already linked, a feed post is written on a new thread. The
 * static methods forward to the instance and do nothing when there is none. The SDK finishes
 * authorize only through authorizeCallback, so the host Activity's activity results must be
 * forwarded to it.
 */
package com.syverix.withus.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.R;
import com.facebook.android.Util;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for the single Facebook session; sInstance is non-null only after a stored
 * token was found or a login was started, and logout() or a failed or canceled login clears it.
 */
public class WUFacebook {
	/**
	 * Public and unguarded; it is written by initialize, login, logout and the login failure
	 * callbacks.
	 */
	public static WUFacebook sInstance = null;
	
	public static WUFacebook instance() {
		return sInstance;
	}
	private WUResultDelegate mDelegate;

	/**
	 * Returns true whenever no instance existed, even when no token is stored; in that case
	 * sInstance stays null and isEnabled() stays false, so a later login() can still sign in.
	 * Returns false once any instance exists.
	 */
	public static boolean initialize(Activity activity) {
		if(sInstance == null) {
			String accessToken = WUInternal.instance().getPreference().getFacebookAccessToken();
			long accessExpires = WUInternal.instance().getPreference().getFacebookAccessExpires();
			if(accessToken != null) {
				sInstance = new WUFacebook(activity, accessToken, accessExpires);
			}
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isEnabled() {
		
		return sInstance != null;
	}
	
	/**
	 * The instance is published before authorization finishes; a failed or canceled login clears it
	 * again, so Facebook stays off and the next login() signs in.
	 */
	public static boolean login(Activity activity, WUResultDelegate delegate) {
		// When a session already exists this returns false and never calls the delegate, so the
		// caller gets no callback.
		if(sInstance == null) {
			sInstance = new WUFacebook(activity);
			sInstance._login(delegate);
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Signs out of the SDK and disables Facebook in preferences before dropping the instance.
	 */
	public static void logout() {
		if(sInstance != null) {
			sInstance._logout();
			sInstance = null;
		}
	}
	
	/**
	 * Runs the Graph post synchronously on the caller's thread; false means no session exists.
	 */
	public static boolean write(String caption, String message) {
		if(sInstance != null) {
			sInstance._write(caption, message);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Does nothing without an instance, so results from an authorization not started here are
	 * ignored.
	 */
	public static void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if(sInstance != null) {
			sInstance._authorizeCallback(requestCode, resultCode, data);
		}
	}
	
		
	private static final String APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";
	
	private final Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	
	private final Activity mActivity;
	
	private volatile String mFacebookId;
	private volatile String mFacebookName;
	
	/**
	 * Restores a stored session; an invalid one schedules a new authorization on the UI thread
	 * with no delegate, so nobody is told the outcome.
	 */
	public WUFacebook(Activity activity, String accessToken, long accessExpires) {
		mActivity = activity;
		
		// Set FB state
		mFacebook = new Facebook(APPLICATION_ID);
		mFacebook.setAccessToken(accessToken);
		mFacebook.setAccessExpires(accessExpires);

		
		// A valid session sends the "me" request in bootstrap mode, which only fills id and name
		// and does not contact the account server.
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);	
		if(!mFacebook.isSessionValid()) {
			// Needs login, then query
			WUInternal.instance().runOnUiThread(new Runnable() { public void run() { WUFacebook.this._login(null); }});
		} else {
			// Can directly query
			mAsyncRunner.request("me", new InfoRequestListener());
		}
	}
	
	/**
	 * Used by login(); holds no token until _login completes.
	 */
	public WUFacebook(Activity activity) {
		mActivity = activity;
		mFacebook = new Facebook(APPLICATION_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	}
	
	
	
	public String getName() {
		return mFacebookName;
	}
	
	public void _authorizeCallback(int requestCode, int resultCode, Intent data) {
		if(mFacebook != null) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Requests the "email" and "publish_stream" permissions; the second is what lets _write post
	 * to the user's feed.
	 */
	private void _login(final WUResultDelegate delegate) {
		mFacebook.authorize(mActivity, new String[] { "email", "publish_stream" }, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// Reads the token back from the SDK, which holds it after authorization.
				String accessToken = mFacebook.getAccessToken();
				long accessExpires = mFacebook.getAccessExpires();
				
				// Save data
				WUInternal.instance().getPreference().saveFacebookAccessToken(accessToken, accessExpires);
				
				// The delegate is told success once the profile arrives.
				mAsyncRunner.request("me", new InfoRequestListener(delegate));
			}

			@Override
			public void onFacebookError(FacebookError e) {
				// Clearing the instance here also drops one built from a stored token, so a failed
				// re-login leaves Facebook disabled.
				sInstance = null;
				if(delegate != null) { delegate.onFailed(); }
			}

			@Override
			public void onError(DialogError e) {
				sInstance = null;
				if(delegate != null) { delegate.onFailed(); }
			}

			@Override
			public void onCancel() {
				sInstance = null;
				if(delegate != null) { delegate.onCanceled(); }
			}
		});
	}
	
	public static interface FriendListDelegate {
		public void onSuccess(JSONArray list);
		public void onFailed();
		public void onCanceled();
	}
	
	/**
	 * Uses its own AsyncFacebookRunner and returns true without checking the session; the result
	 * reaches the delegate on a background thread.
	 */
	public boolean friendList(FriendListDelegate delegate) {
		if(mFacebook != null) {
			new AsyncFacebookRunner(mFacebook).request("me/friends", new FriendsRequestListener(delegate));
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A failing SDK logout is only logged, and preferences are disabled regardless.
	 */
	private void _logout() {
		if(mFacebook != null) {
			try {
				mFacebook.logout(mActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		WUInternal.instance().getPreference().disableFacebook();
	}
	
	/**
	 * The Graph request runs synchronously here, so it must be called off the UI thread; errors are
	 * only logged.
	 */
	public void _write(String caption, String message) {
		if(mFacebook != null) {
			try {
				Bundle parameter = new Bundle();
	
				// The caption argument goes into the post's "name" field and the message into its
				// "caption" field.
				parameter.putString("name", caption);
				parameter.putString("caption", message);
				// The link points at the application page built from APPLICATION_ID.
				parameter.putString("link", "http://www.facebook.com/#!/apps/application.php?id=" + APPLICATION_ID);
				parameter.putString("picture", "http://static.example/image/slimes_icon.png");
				mFacebook.request("me/feed", parameter, "POST");
			} catch(Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Default failure handling only logs, so info requests that fail report nothing to any
	 * delegate.
	 */
	public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			e.printStackTrace();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			e.printStackTrace();
		}

		@Override
		public void onIOException(IOException e, Object state) {
			e.printStackTrace();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The no-argument form only fills id and name; the delegate form also links the account on the
	 * server and reports success.
	 */
	public class InfoRequestListener extends BaseRequestListener {
		private final boolean mIsBootstrap;
		private final WUResultDelegate mDelegate;
		
		public InfoRequestListener() {
			mIsBootstrap = true;
			mDelegate = null;
		}
		
		public InfoRequestListener(WUResultDelegate delegate) {
			mIsBootstrap = false;
			mDelegate = delegate;
		}
		
		
		@Override
		public void onComplete(String response, Object state) {
			try {
				// process the response here: (executed in background thread)
		        JSONObject json = Util.parseJson(response);
		        // A missing "id" or "name" throws JSONException, which is swallowed, so the
		        // delegate gets no callback at all.
		        mFacebookId = json.getString("id");
		        mFacebookName = json.getString("name");

		        if(!mIsBootstrap) {
		        	// Sends the Facebook id to WUAccountRequest.updateFacebook; failures of that
		        	// call are ignored.
		        	new WUAccountRequest().updateFacebook(mFacebookId, new WUJSONRequestDelegate() {
		        		@Override
		        		public void onSuccess(JSONObject jsonBody) {
		        			try {
								// Post to the feed only on the first link
								if(jsonBody.getInt("already") == 0) {
									// write() makes a blocking network call, so it runs on its own
									// thread; it goes through the static write(), so nothing is
									// posted if logout() ran first.
									new Thread(new Runnable() {
										public void run() {
											write(mActivity.getString(R.string.WITHUS_INTERGRATION_FACEBOOK_CAPTION), String.format(mActivity.getString(R.string.WITHUS_INTERGRATION_FACEBOOK_MESSAGE), mFacebookName));
										}
									}).start();
								}
								
							} catch (JSONException e) {
							}
		        		}
		        		@Override
		        		public void onFailure(JSONObject response, String failure) {
		        		}
		        	});
		        }
				// Success is reported right after the account request starts, without waiting for
				// its result.
				if(mDelegate != null) {
					mDelegate.onSuccess();
				}
			} catch (JSONException e) {
			} catch (FacebookError e) {
			}
		}
	}
	
	/**
	 * Every parse error and network failure calls onFailed; this listener never calls onCanceled.
	 */
	public class FriendsRequestListener extends BaseRequestListener {

		private final FriendListDelegate mDelegate;
		
		public FriendsRequestListener(FriendListDelegate delegate) {
			mDelegate = delegate;
		}
		
		@Override
		public void onComplete(String response, Object state) {
			try {
				// process the response here: (executed in background thread)
		        JSONObject json = Util.parseJson(response);    
		       
		        // The friends are the "data" array of the Graph response.
		        JSONArray friends = json.getJSONArray("data");
		        mDelegate.onSuccess(friends);
			} catch (JSONException e) {
				mDelegate.onFailed();
			} catch (FacebookError e) {
				mDelegate.onFailed();
			}
		}
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			mDelegate.onFailed();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			mDelegate.onFailed();
		}

		@Override
		public void onIOException(IOException e, Object state) {
			mDelegate.onFailed();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			mDelegate.onFailed();
		}
		
	}
}
