/*
 * Posts one score update through the shared `WUInternal` client, with app type, level and point
 * sent as decimal strings. The response goes straight to the caller's delegate.
 */
package com.syverix.withus.internal;

import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

public class WUScoreRequest {
	/**
	 * `updateApplicationPoint` reads an `updated` count from the reply this produces.
	 */
	public void update(int appType, int appLevel, int score, WUJSONRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		argList.put("type", Integer.toString(appType));
		argList.put("level", Integer.toString(appLevel));
		argList.put("point", Integer.toString(score));
		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/score/wu_score_update.php", argList, delegate));		
	}
}
