package com.syverix.withus.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store of the HTTP client. The server identifies the player by the session cookie it sets,
 * so every change is written to the WUSyncedPreference and read back on the next start. Expired
 * cookies are dropped.
 */
public class WUCookieStore implements CookieStore {
	private static final String COOKIES_KEY = "WITHUS_COOKIES";

	private final WUSyncedPreference mPreference;
	private final List<Cookie> mCookies = new ArrayList<Cookie>();
	private final CookieIdentityComparator mComparator = new CookieIdentityComparator();

	public WUCookieStore(WUSyncedPreference preference) {
		mPreference = preference;
		// Loads first, then drops what expired while the app was closed; clearExpired writes back
		// only if it removed something.
		load();
		clearExpired(new Date());
	}

	/**
	 * Replaces the stored cookie with the same name, domain and path; an expired cookie only
	 * removes it.
	 */
	public synchronized void addCookie(Cookie cookie) {
		if (cookie == null) {
			return;
		}
		// The comparator matches name, domain and path; every match is removed, so duplicates read
		// from storage collapse to one.
		for (Iterator<Cookie> it = mCookies.iterator(); it.hasNext();) {
			if (mComparator.compare(cookie, it.next()) == 0) {
				it.remove();
			}
		}
		// An already expired cookie is how a server deletes one: the old entry goes and nothing is
		// added.
		if (!cookie.isExpired(new Date())) {
			mCookies.add(cookie);
		}
		// Written on every call, even when the list did not change.
		save();
	}

	public synchronized List<Cookie> getCookies() {
		// A copy, so callers can iterate without the lock and cannot change the store.
		return new ArrayList<Cookie>(mCookies);
	}

	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		for (Iterator<Cookie> it = mCookies.iterator(); it.hasNext();) {
			if (it.next().isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	public synchronized void clear() {
		mCookies.clear();
		save();
	}

	private void load() {
		try {
			// Nothing stored yet reads as "[]", an empty list.
			JSONArray list = new JSONArray(mPreference.getString(COOKIES_KEY, "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				BasicClientCookie cookie = new BasicClientCookie(item.getString("name"), item.getString("value"));
				// put() with a null value stores no key, so a null domain or path saved earlier
				// comes back as null here.
				cookie.setDomain(item.optString("domain", null));
				cookie.setPath(item.optString("path", null));
				if (item.has("expiry")) {
					// Stored as epoch milliseconds. Without it the cookie has no expiry date and
					// isExpired never drops it.
					cookie.setExpiryDate(new Date(item.getLong("expiry")));
				}
				cookie.setSecure(item.optBoolean("secure"));
				cookie.setVersion(item.optInt("version"));
				mCookies.add(cookie);
			}
		} catch (JSONException e) {
			// Unreadable stored cookies are left out; the server sets new ones at the next login.
			e.printStackTrace();
		}
	}

	private void save() {
		JSONArray list = new JSONArray();
		try {
			for (Cookie cookie : mCookies) {
				JSONObject item = new JSONObject();
				item.put("name", cookie.getName());
				item.put("value", cookie.getValue());
				item.put("domain", cookie.getDomain());
				item.put("path", cookie.getPath());
				if (cookie.getExpiryDate() != null) {
					item.put("expiry", cookie.getExpiryDate().getTime());
				}
				item.put("secure", cookie.isSecure());
				item.put("version", cookie.getVersion());
				list.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPreference.putString(COOKIES_KEY, list.toString());
	}
}
