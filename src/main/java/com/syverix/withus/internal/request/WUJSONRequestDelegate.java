/*
 * Receives a JSON request's outcome: the parsed object, plus a cause text on failure.
 */
package com.syverix.withus.internal.request;

import org.json.JSONObject;

public interface WUJSONRequestDelegate {
    void onSuccess(JSONObject json);
    void onFailure(JSONObject json, String cause);
}
