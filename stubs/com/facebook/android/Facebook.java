// Stand-in for the Facebook SDK (com.facebook.android), which cannot be had here.
// The signed-in user and that user's friends come from the Java system properties
// facebook.user=ID:NAME and facebook.friends=ID:NAME,ID:NAME. authorize answers as the real sign-in
// screen does, later and on the main thread: half a second after the call, it hands out a token
// when a user is set and reports a cancel when none is. request answers Graph-style JSON for "me",
// "me/friends" and a "me/feed" post, which is printed to System.out.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	/** Lifetime of a token handed out by authorize, in milliseconds. */
	private static final long TOKEN_LIFETIME = 24 * 60 * 60 * 1000L;
	/** How long the sign-in screen of the real service would be up before the user answers it. */
	private static final long SIGN_IN_TIME = 500;
	private static final AtomicInteger sPostCount = new AtomicInteger();

	private volatile String mAccessToken = null;
	private volatile long mAccessExpires = 0;

	/** The application id names the app on the real service; the stand-in has no use for it. */
	public Facebook(String appId) {
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/**
	 * Answers SIGN_IN_TIME later on the main thread, never inside the call: with a new token when
	 * facebook.user is set, otherwise with a cancel.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		// The activity and permissions are ignored; the SDK shows its sign-in dialog for them.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (parseUser(System.getProperty("facebook.user")) == null) {
					listener.onCancel();
					return;
				}
				setAccessToken(UUID.randomUUID().toString());
				setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME);
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				values.putString("expires_in", Long.toString(TOKEN_LIFETIME / 1000));
				listener.onComplete(values);
			}
		}, SIGN_IN_TIME);
	}

	/** The stand-in opens no activity, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		// Only the token is cleared; the SDK also expires the session on the server and returns
		// its answer.
		setAccessToken(null);
		setAccessExpires(0);
	}

	/** A token with expiry 0 does not expire. */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Answers a Graph error object when there is no valid session, no user or no such path. */
	public String request(String graphPath, Bundle params, String httpMethod) {
		try {
			String[] user = parseUser(System.getProperty("facebook.user"));
			if (!isSessionValid()) {
				return error("OAuthException", "No valid access token");
			}
			if (user == null) {
				return error("OAuthException", "No user is signed in");
			}
			if (graphPath.equals("me") && httpMethod.equals("GET")) {
				return person(user).toString();
			}
			if (graphPath.equals("me/friends") && httpMethod.equals("GET")) {
				JSONArray data = new JSONArray();
				String friends = System.getProperty("facebook.friends", "");
				for (String friend : friends.split(",")) {
					if (friend.trim().length() > 0) {
						data.put(person(parseUser(friend.trim())));
					}
				}
				return new JSONObject().put("data", data).toString();
			}
			if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
				StringBuilder line = new StringBuilder("facebook: feed");
				for (String key : new TreeSet<String>(params.keySet())) {
					line.append(' ').append(key).append('=').append(params.get(key));
				}
				System.out.println(line);
				return new JSONObject().put("id", user[0] + "_" + sPostCount.incrementAndGet()).toString();
			}
			return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** "ID:NAME" gives { ID, NAME }; an unset or empty value gives null. */
	private static String[] parseUser(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		int colon = value.indexOf(':');
		if (colon < 0) {
			return new String[] { value, "" };
		}
		return new String[] { value.substring(0, colon), value.substring(colon + 1) };
	}

	private static JSONObject person(String[] user) throws JSONException {
		return new JSONObject().put("id", user[0]).put("name", user[1]);
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject().put("type", type).put("message", message);
		return new JSONObject().put("error", error).toString();
	}
}
