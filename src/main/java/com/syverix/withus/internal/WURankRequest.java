/*
 * Sends rank queries as POST requests through the shared `WUInternal` client. The queries are the
 * rank types, plus overall, weekly and daily lists for one app type. Each `onSuccess` override
 * only calls super, so the caller's delegate gets the response unchanged.
 */
package com.syverix.withus.internal;

import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WURankRequest {
	/**
	 * Sends no arguments.
	 */
	public void type(WUJSONRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		WUJSONRequest jsonRequest = new WUJSONRequest("POST", "/rank/wu_rank_type.php", argList, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}
		};
		WUInternal.instance().makeRequest(jsonRequest);
	}

	public void list(int appType, WUJSONRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		// The app type goes out as a decimal string under `app-type`, for example 3 becomes "3".
		// `listWeekly` and `listDaily` send the same key and differ only in the path.
		argList.put("app-type", Integer.toString(appType));
		WUJSONRequest jsonRequest = new WUJSONRequest("POST", "/rank/wu_rank_list.php", argList, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}
		};
		WUInternal.instance().makeRequest(jsonRequest);
	}
	
	public void listWeekly(int appType, WUJSONRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		argList.put("app-type", Integer.toString(appType));
		WUJSONRequest jsonRequest = new WUJSONRequest("POST", "/rank/wu_rank_list_weekly.php", argList, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}
		};
		WUInternal.instance().makeRequest(jsonRequest);
	}
	
	public void listDaily(int appType, WUJSONRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		argList.put("app-type", Integer.toString(appType));
		WUJSONRequest jsonRequest = new WUJSONRequest("POST", "/rank/wu_rank_list_daily.php", argList, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}
		};
		WUInternal.instance().makeRequest(jsonRequest);
	}
}
