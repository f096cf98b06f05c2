package com.syverix.withus.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference store shared by the HTTP client's pool threads; every access is synchronized and
 * every write is committed at once, so the stored values survive a restart.
 */
public class WUSyncedPreference {
	private static final String PREFERENCE_NAME = "Withus Synced Preference";

	private final SharedPreferences mPreference;

	public WUSyncedPreference(Context context) {
		// Every instance opens the same named file, so they all share the stored values.
		mPreference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public synchronized String getString(String key, String def) {
		return mPreference.getString(key, def);
	}

	public synchronized void putString(String key, String value) {
		// commit() writes before returning, unlike apply(), so a value put is on disk even if the
		// process ends right after.
		mPreference.edit().putString(key, value).commit();
	}
}
