/*
 * Builds a POST request for the news list and sends it through the shared `WUInternal` client; the
 * caller's delegate gets the result.
 */
package com.syverix.withus.internal;

import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUNewsRequest {
	public void list(int lastId, WUJSONRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		// `lastId` is sent under the `limit` key; the one-argument overload sends "0".
		argList.put("limit", Integer.toString(lastId));
		WUJSONRequest jsonRequest = new WUJSONRequest("POST", "/news/wu_news_list.php", argList, delegate) {
			// The override only calls super, so the delegate gets the response unchanged.
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}
		};
		WUInternal.instance().makeRequest(jsonRequest);
	}
	
	public void list(WUJSONRequestDelegate delegate){
		list(0, delegate);
	}
}
