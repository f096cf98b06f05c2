// Stand-in for the Facebook SDK (com.facebook.android), which cannot be had here.
// Parses the JSON answers of Facebook.request.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/** Parses a Graph answer; an answer holding an "error" object raises FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// The SDK also accepts bare true/false answers.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("type") + ": " + error.optString("message"));
		}
		return json;
	}
}
