/*
 * Fetches match statistics and version info from the server. The first applicationInfo overload
 * queries the local user's id and stores level, point, win, lose and next-level points on that
 * user; the overload taking a player id queries any player and leaves local state alone. version
 * queues its request like the others and also returns it.
 */
package com.syverix.withus.internal;

import com.syverix.withus.WUUser;
import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class WUApplicationRequest {
	public void applicationInfo(WUJSONRequestDelegate delegate) {
		// A local user must exist here, since its id is read before the request is built.
		WUUser userInfo = WUInternal.instance().getLocalUser();
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		// Both overloads send the same fixed app-type value of 2.
		argument.put("app-type", Integer.toString(2));
		argument.put("playerId", Integer.toString(userInfo.id()));
		
		WUJSONRequest infoRequest = new WUJSONRequest("POST", "/app/wu_app_info.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// If any of the five fields is missing, none of the stats are stored, because
					// they are all read before the user is updated.
					int level = response.getInt("level");
					int point = response.getInt("point");
					int win = response.getInt("win");
					int lose = response.getInt("lose");
					int nextLevelPoint = response.getInt("next");
					
					WUUser userInfo = WUInternal.instance().getLocalUser();
					
					userInfo.matchInfo(level, point, win, lose);
					userInfo.matchNextLevelPoint(nextLevelPoint);
				} catch (JSONException e) {
					
				}
				
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(infoRequest);
	}
	
	public void applicationInfo(int playerId, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		argument.put("app-type", Integer.toString(2));
		argument.put("playerId", Integer.toString(playerId));
		
		WUJSONRequest infoRequest = new WUJSONRequest("POST", "/app/wu_app_info.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(infoRequest);
	}
	
	public WUJSONRequest version(WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		WUJSONRequest versionRequest = new WUJSONRequest("POST", "/app/withus_application_version.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(versionRequest);
		
		// The caller gets the same object passed to makeRequest.
		return versionRequest;
	}
}
