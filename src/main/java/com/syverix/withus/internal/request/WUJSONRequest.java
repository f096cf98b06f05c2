/*
 * Sends an HTTP request that asks for JSON and turns each reply into a success or failure
 * callback. The raw body arrives in onResponse(int, byte[]). It is parsed as JSON when the
 * response type starts with application/json; otherwise it is wrapped into a failure object that
 * holds the raw body. onResponse(int, JSONObject) then decides the outcome: only a 2xx code
 * together with WU_RESULT equal to WU_SUCCESSFUL reaches onSuccess, and everything else goes to
 * onFailure, which extracts WU_CAUSE. Both callbacks forward to the optional delegate, and
 * subclasses may override them.
 */
package com.syverix.withus.internal.request;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class WUJSONRequest extends WUHttpUriRequest {
    private final WUJSONRequestDelegate mDelegate;

    private static final String CONTENT_TYPE = "application/json";
    private static final String DESIRED_RESPONSE_PREFIX = "application/json;";

    public WUJSONRequest() {
        mDelegate = null;
    }

    public WUJSONRequest(final String method, final String path, final WUHttpArgumentList arguments) {
        super(method, path, arguments);
        mDelegate = null;
    }

    public WUJSONRequest(WUJSONRequestDelegate delegate) {
        mDelegate = delegate;
    }

    public WUJSONRequest(final String method, final String path, final WUHttpArgumentList arguments, WUJSONRequestDelegate delegate) {
        super(method, path, arguments);
        mDelegate = delegate;
    }

    @Override
    protected HttpUriRequest makeRequest() {
        HttpUriRequest request = super.makeRequest();
        // Adds JSON as the accepted type on top of whatever the base request built.
        request.addHeader("Accept", CONTENT_TYPE);
        return request;
    }

    protected boolean isResponseJSON() {
        final String type = getResponseType();
        // Only the prefix is checked, so a type such as "application/json; charset=utf-8" passes;
        // a null type counts as not JSON.
        return (type != null && type.startsWith(CONTENT_TYPE));
    }

    public void onSuccess(JSONObject json) {
        if (mDelegate != null) {
            mDelegate.onSuccess(json);
        }
    }

    public void onFailure(JSONObject json) {
        String cause = "";
        if (json != null) {
            try {
                // When WU_CAUSE is missing, the whole object text becomes the cause; a null json
                // leaves the cause empty.
                cause = json.getString("WU_CAUSE");
            }catch (JSONException e) {
                cause = json.toString();
            }
        }
        if (mDelegate != null) {
            mDelegate.onFailure(json, cause);
        }
    }

    protected void onResponse(int code, JSONObject json) {
        // Defaults to failure, so a null object or one without WU_RESULT is never treated as
        // success.
        String result = "WU_FAILED";
        if (json != null) {
            try {
                result = json.getString("WU_RESULT");
            } catch (JSONException e) {
            }
        }
        // Example: code 200 with WU_RESULT "WU_FAILED" still goes to onFailure, and so does code
        // 404 with "WU_SUCCESSFUL".
        if (200 <= code && code < 300 && result.equals("WU_SUCCESSFUL")) {
            onSuccess(json);
        } else {
            onFailure(json);
        }
    }

    @Override
    public void onResponse(int code, byte[] bytes) {
        JSONObject json = null;
        if (isResponseJSON()) {
            try {
                json = new JSONObject(new String(bytes));
            }catch (JSONException e) {
            }
        }
        if (json == null) {
            // Wrap a non-JSON body into a failure object carrying the raw body as the cause
            try {
                String jsonString = new String();
                jsonString += "{";
                jsonString += "\"WU_RESULT\":\"WU_FAILED\",";
                // quote escapes and wraps the body so the built text stays valid JSON whatever
                // bytes arrived.
                jsonString += "\"WU_CAUSE\":" + JSONObject.quote(new String(bytes));
                jsonString += "}";
                json = new JSONObject(jsonString);
            }catch (JSONException e) {

            }
        }
        // If building the wrapper fails, json is still null here, and the failure path reports an
        // empty cause.
        onResponse(code, json);
    }
}
