/*
 * Wraps the friend and player-search server calls: each method packs its arguments into a
 * WUHttpArgumentList, builds a POST WUJSONRequest for one endpoint path and hands it to
 * WUInternal.makeRequest, which runs it and reports the outcome through the caller's delegate.
 * Integer ids are sent as decimal strings, for example 42 becomes "42". The argument keys differ
 * between calls ("demander", "targetId", "target", "requestor"), so a change to a key has to match
 * the endpoint it is sent to.
 */
package com.syverix.withus.internal;

import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUFriendsRequest {
	
	/**
	 * Sends the player id under "demander".
	 */
	public void friends_all(int player_id,
						WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("demander", Integer.toString(player_id));
		// The anonymous subclass only forwards to super.onSuccess, so it behaves like a plain
		// WUJSONRequest.
		WUJSONRequest request = new WUJSONRequest("POST", "/friends/withus_friends_list_all.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}
		};
		WUInternal.instance().makeRequest(request);
	}
	
	public void friends_online(int player_id,
								WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("demander", Integer.toString(player_id));
		WUJSONRequest request = new WUJSONRequest("POST", "/friends/withus_friends_list_online.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}

			
		};
		WUInternal.instance().makeRequest(request);
	}

	/**
	 * Sends an empty argument list, so no player id travels with this request.
	 */
	public void friends_pending(WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		WUJSONRequest request = new WUJSONRequest("POST", "/friends/withus_friends_list_pending.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				super.onSuccess(jsonBody);
			}

			
		};
		WUInternal.instance().makeRequest(request);
	}
	
	
	public void search(String name, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("name", name);
		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/profile/wu_player_search.php", argument, delegate));
	}

	/**
	 * The ids go out as one string under "list", exactly as the caller formatted them.
	 */
	public void searchFromFacebook(String fbIds, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("list", fbIds);
		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/profile/wu_player_search_facebook.php", argument, delegate));
	}

	
	/*
	 * Add a friend who has the id targetId
	 */
	public void add(int target,
						WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		argument.put("targetId", Integer.toString(target));
			
		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/friends/wu_friends_add.php", argument, delegate));
	}
	
	public void accept(int requestor,
							WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		argument.put("requestor", Integer.toString(requestor));
			
		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/friends/wu_friends_accept.php", argument, delegate));
	}

	public void refuse(int requestor,
			WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();

		argument.put("requestor", Integer.toString(requestor));

		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/friends/wu_friends_refuse.php", argument, delegate));
	}

	public void remove(int target,
						WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		argument.put("targetId", Integer.toString(target));
			
		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/friends/wu_friends_remove.php", argument, delegate));
	}
	
	/**
	 * Unlike add and remove, this call sends the id under "target" rather than "targetId".
	 */
	public void cancel(int target,
			WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();

		argument.put("target", Integer.toString(target));

		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/friends/wu_friends_cancel.php", argument, delegate));
	}

	/**
	 * Sends the reported player's id under "targetId" to the profile endpoint, not the friends
	 * one.
	 */
	public void report(int target,
			WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();

		argument.put("targetId", Integer.toString(target));

		WUInternal.instance().makeRequest(new WUJSONRequest("POST", "/profile/wu_player_report.php", argument, delegate));
	}
}
