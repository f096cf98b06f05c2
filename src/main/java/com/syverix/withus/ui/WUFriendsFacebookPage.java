/*
 * Shows the local player's Facebook friends who are also known to the game server, and opens a
 * player page when one is tapped. On first activation it waits 500 ms, then updateFriends shows
 * the loading view and clears the adapter. After another 1000 ms, prepareFromFacebook reads the
 * Facebook friend list and joins the ids with commas, and requestFriendList sends them to the
 * server. The server's "friends" array becomes WUUser rows in the shared adapter, and each photo
 * downloads on its own, refreshing the list when it arrives.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.internal.WUFriendsRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUFriendsFacebookPage extends WUPageView {

	private final WUFriendsListAdapter mFriendsListAdapter;
	private final	ListView mFriendsListView;

	/**
	 * Set before the delayed load is posted, so later activations, such as coming back from a
	 * pushed player page, keep the list from the first fetch.
	 */
	private boolean mUpdated = false;

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps straight into the adapter's list, which holds users in the order
			// addFriend received them.
			WUUser user = (WUUser)mFriendsListAdapter.getItem(position);

			mContentView.pushPage(new WUPlayerInfoPage(user, mDashboard, mContentView));
		}
	};

	WUFriendsFacebookPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_FRIENDS), contentView);

		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_friends_facebook_page, null));

		mFriendsListAdapter = new WUFriendsListAdapter(mDashboard);

		mFriendsListView = (ListView)findViewById(R.id.wu_list);
		mFriendsListView.setOnItemClickListener(mItemClickListener);
		mFriendsListView.setAdapter(mFriendsListAdapter);
	}

	@Override
	public void onActive() {
		super.onActive();

		if (!mUpdated) {
			mUpdated = true;

			// A Handler made with no arguments posts to the looper of the thread that calls
			// onActive.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateFriends();
				}
			}, 500);
		}
	}

	/**
	 * Holds one entry of the Facebook friend list; only mId is read, by getFBFriendsString.
	 */
	private class FBFriend {
		public String mId;
		public String mName;
	}

	/**
	 * Builds a comma-joined id list with no trailing separator: ids "11", "22", "33" give
	 * "11,22,33". The builder is created only for the first element, so an empty list returns
	 * null, not an empty string.
	 */
	private String getFBFriendsString(ArrayList<FBFriend> arr) {
		StringBuilder builder = null;

		for (FBFriend friend : arr) {
			if (builder == null)
				builder = new StringBuilder();
			else
				builder.append(',');

			builder.append(friend.mId);
		}

		return builder == null ? null : builder.toString();
	}

	private void requestFriendList(String facebookIds) {
		// facebookIds is null when the Facebook friend list was empty.
		new WUFriendsRequest().searchFromFacebook(facebookIds, new WUJSONRequestDelegate() {

			@Override
			public void onSuccess(JSONObject jsonBody) {
				hideLoadingView();

				try {
					// A missing "friends" key, or a missing field in any entry, throws
					// JSONException. The catch below ends the loop, but the friends already added
					// stay and the list is still refreshed.
					JSONArray jsonUsers = jsonBody.getJSONArray("friends");

					for (int index = 0; index < jsonUsers.length(); index ++) {
						final JSONObject jsonfriend = jsonUsers.getJSONObject(index);
						if (jsonfriend == null)
							continue;

						final int id = jsonfriend.getInt("id");
						final String nickname = jsonfriend.getString("name");
						final String photo = jsonfriend.getString("photo");
						final String country = jsonfriend.getString("country");
						final String introduction = jsonfriend.getString("introduction");
						final WUUser user = new WUUser(id, "");

						// The adapter picks the top, middle or bottom row background from mIndex,
						// so it must equal the row's position in the adapter.
						user.mIndex = index;
						user.setNickname(nickname);
						user.setIntroduction(introduction);
						user.setPhotoFilename(photo);
						user.setCountry(mDashboard, country);

						// No download for the default filename. Rows whose getPhoto() is null show
						// the adapter's default profile drawable.
						if (!photo.equals("user_photo_default.jpg")) {
							new WUPhotoRequest().download(photo, new WUImageRequestDelegate() {
								@Override
								public void onSuccess(Bitmap image) {
									user.setPhoto(image);

									// Each finished download refreshes the whole list on the UI
									// thread, so photos can appear after the names are already
									// shown.
									WUInternal.instance().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mFriendsListAdapter.notifyDataSetChanged();
										}
									});
								}

								@Override
								public void onFailure(String message) {
								}
							});
						}

						// The user is added right after its download starts; the callback holds
						// the same object, so a late photo still reaches this row.
						mFriendsListAdapter.addFriend(user);
					}

				} catch (JSONException e) {
				}

				// Runs even after a JSONException, so a partial list is still shown.
				WUInternal.instance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoadingView();
						mFriendsListAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onFailure(JSONObject object, String message) {
				// The adapter was cleared in updateFriends, so on failure this refresh shows an
				// empty list.
				WUInternal.instance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoadingView();
						mFriendsListAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * When Facebook is not enabled nothing is requested and the loading view shown by
	 * updateFriends is hidden.
	 */
	private void prepareFromFacebook()
	{
		if (WUFacebook.isEnabled()) {
			WUFacebook.instance().friendList(new WUFacebook.FriendListDelegate() {
				@Override
				public void onSuccess(JSONArray jsonUsers) {

					try {
						ArrayList<FBFriend> tempArray = new ArrayList<FBFriend>();
						for (int i = 0; i < jsonUsers.length(); i++) {
							JSONObject jsonfriend = jsonUsers.getJSONObject(i);

							FBFriend fbFriend = new FBFriend();
							// Facebook ids stay strings and are passed on unchanged. A missing
							// "id" or "name" jumps to the catch, which hides the loading view and
							// sends no server request.
							fbFriend.mId = jsonfriend.getString("id");
							fbFriend.mName = jsonfriend.getString("name");

							tempArray.add(fbFriend);
						}

						String listArg = getFBFriendsString(tempArray);
						requestFriendList(listArg);

					} catch (JSONException e) {

						WUInternal.instance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingView();
							}
						});

					}
				}

				@Override
				public void onFailed() {
					WUInternal.instance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadingView();
						}
					});
				}

				@Override
				public void onCanceled() {
					WUInternal.instance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideLoadingView();
						}
					});
				}
			});
		} else {
			hideLoadingView();
		}
	}

	private void updateFriends() {
		showLoadingView();

		// Clears the rows before the delayed fetch. Without this, each reload would append to the
		// old list and break the mIndex-based backgrounds.
		mFriendsListAdapter.reset();

		Handler handler = new Handler();
		// Together with onActive's 500 ms, the Facebook query starts about 1.5 s after the first
		// activation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				prepareFromFacebook();
			}
		}, 1000);
	}

}
