/*
 * Wraps one private SharedPreferences file that holds account credentials, an auto-login flag and
 * a Facebook token with its expiry. Every write goes through the single editor created in the
 * constructor. Each write method calls commit before returning, so the change is stored
 * synchronously.
 */
package com.syverix.withus;

import android.content.Context;
import android.content.SharedPreferences;

public class WUPreference {
	/**
	 * Changing this name points to a different preferences file, leaving values saved under the
	 * old name unreachable.
	 */
	private final String PREFERENCE_NAME = "Withus Preperence";
	private final String FACEBOOK_STATUS = "FACEBOOK_STATUS";
	private final String FACEBOOK_ACCESS_TOKEN = "FACEBOOK_ACCESS_TOKEN";
	private final String FACEBOOK_ACCESS_EXPIRES = "FACEBOOK_ACCESS_EXPIRES";

	private final SharedPreferences mPreference;
	private final SharedPreferences.Editor mPrefEditor;

	public WUPreference(Context context) {
		mPreference = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		mPrefEditor = mPreference.edit();
	}

	public String getString(String key, String def) {
		return mPreference.getString(key, def);
	}
	
	public String getString(String key) {
		// Defaults to the empty string, so callers can test length() without a null check.
		return mPreference.getString(key, "");
	}

	public void putString(String key, String value) {
		mPrefEditor.putString(key, value);
		mPrefEditor.commit();
	}

	public boolean isAutoLogin() {
		// Auto-login is on when it has never been set.
		return mPreference.getBoolean("WITHUS_AUTO_LOGIN", true);
	}

	public void setAutoLogin(boolean isAutologin) {
		mPrefEditor.putBoolean("WITHUS_AUTO_LOGIN", isAutologin);
		mPrefEditor.commit();
	}

	public boolean isExistAccountInfo() {
		// True only when both the user id, possibly derived from the email, and the password are
		// non-empty.
		return getAccountUserId().length() > 0 && getAccountPassword().length() > 0;
	}

	public void saveAccountInfo(String userId, String password) {
		putString("WITHUS_USERID", userId);
		putString("WITHUS_PASSWORD", password);
	}

	public void saveAccountInfo(String userId) {
		putString("WITHUS_USERID", userId);
	}
	
	public void clearAccountInfo() {
		// Only the password is removed. The user id stays, so isExistAccountInfo turns false while
		// getAccountUserId still returns the id.
		mPrefEditor.remove("WITHUS_PASSWORD");
		mPrefEditor.commit();
	}

	public String getAccountUserId() {
		String userId = getString("WITHUS_USERID");
		// If no user id is stored, it falls back to the email text before '@'. For example,
		// "player@host" yields "player". An email without '@' leaves the result empty.
		if(userId.length() <= 0) {
			String email = getString("WITHUS_EMAIL");
			if(email.length() > 0) {
				int pos = email.indexOf("@");
				if(pos >= 0) {
					userId = email.substring(0, pos);
				}
			}
		}
		return userId;
	}

	public String getAccountPassword() {
		return getString("WITHUS_PASSWORD");
	}

	public void saveFacebookAccessToken(String token, long expireDates) {
		mPrefEditor.putBoolean(FACEBOOK_STATUS, true);
		mPrefEditor.putString(FACEBOOK_ACCESS_TOKEN, token);
		mPrefEditor.putLong(FACEBOOK_ACCESS_EXPIRES, expireDates);
		mPrefEditor.commit();
	}

	public String getFacebookAccessToken() {
		// The token is returned only while the status flag is set. After disableFacebook removes
		// the flag, this returns null.
		return mPreference.getBoolean(FACEBOOK_STATUS, false) ? mPreference
				.getString(FACEBOOK_ACCESS_TOKEN, null) : null;
	}

	public long getFacebookAccessExpires() {
		// Returns 0 when the status flag is absent, matching the null token case.
		return mPreference.getBoolean(FACEBOOK_STATUS, false) ? mPreference
				.getLong(FACEBOOK_ACCESS_EXPIRES, 0) : 0;
	}

	public void disableFacebook() {
		mPrefEditor.remove(FACEBOOK_STATUS);
		mPrefEditor.remove(FACEBOOK_ACCESS_TOKEN);
		mPrefEditor.remove(FACEBOOK_ACCESS_EXPIRES);
		mPrefEditor.commit();
	}

}
