/*
 * Lists the friends of a given user, with a title built from that user's nickname; tapping a
 * friend opens a WUPlayerInfoPage. On first activation it waits 500 ms, then updateFriends shows
 * the loading view and clears the adapter. 1000 ms later, _updateFriends asks the server for all
 * friends of mUserInfo.id(). Each entry of the reply's "friends" array becomes a WUUser row, and
 * each photo downloads separately and refreshes the list when it arrives.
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
import com.syverix.withus.internal.WUFriendsRequest;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUFriendsPeerPage extends WUPageView {

	private final WUUser mUserInfo;
	private final WUFriendsListAdapter mFriendsListAdapter;
	private final	ListView mFriendsListView;

	private boolean mUpdated = false;

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WUUser user = (WUUser)mFriendsListAdapter.getItem(position);

			mContentView.pushPage(new WUPlayerInfoPage(user, mDashboard, mContentView));
		}
	};

	WUFriendsPeerPage(WUUser user, Context context, WUContentView contentView) {
		// WITHUS_FRIENDS_WHO is a format string that receives the viewed user's nickname.
		super(context, String.format(context.getString(R.string.WITHUS_FRIENDS_WHO), user.getNickname()), contentView);

		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_friends_list_page, null));

		mUserInfo = user;

		mFriendsListAdapter = new WUFriendsListAdapter(mDashboard);

		mFriendsListView = (ListView)findViewById(R.id.wu_list);
		mFriendsListView.setOnItemClickListener(mItemClickListener);
		mFriendsListView.setAdapter(mFriendsListAdapter);
	}

	@Override
	public void onActive() {
		super.onActive();

		if (!mUpdated) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateFriends();
				}
			}, 500);
			// Set after posting, but on the same thread, so a second onActive still sees it set
			// before the post runs.
			mUpdated = true;
		}
	}

	private void _updateFriends() {
		WUJSONRequestDelegate delegate = new WUJSONRequestDelegate() {

			@Override
			public void onSuccess(JSONObject jsonBody) {
				try {
					JSONArray jsonUsers = jsonBody.getJSONArray("friends");

					for (int index = 0; index < jsonUsers.length(); index ++) {
						final JSONObject jsonfriend = jsonUsers.getJSONObject(index);
						// Unlike the Facebook page, this loop has no null check and starts a photo
						// download for every friend, including the default filename.
						final int id = jsonfriend.getInt("id");
						final String nickname = jsonfriend.getString("name");
						final String photo = jsonfriend.getString("photo");
						final String country = jsonfriend.getString("country");
						final String introduction = jsonfriend.getString("introduction");

						final WUUser friend = new WUUser(id, "");

						// Must equal the row position, because the adapter picks top, middle and
						// bottom backgrounds from it.
						friend.mIndex = index;
						friend.setNickname(nickname);
						friend.setCountry(mDashboard, country);
						friend.setIntroduction(introduction);
						friend.setPhotoFilename(photo);
						new WUPhotoRequest().download(photo, new WUImageRequestDelegate() {
							@Override
							public void onSuccess(Bitmap image) {
								friend.setPhoto(image);

								// Each photo that arrives refreshes the whole list, so photos can
								// appear after the names.
								mFriendsListAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailure(String message) {
							}
						});

						// Added right after its download starts; the callback holds the same
						// object, so a late photo still reaches this row.
						mFriendsListAdapter.addFriend(friend);
					}

				} catch (JSONException e) {
				}

				// Reached after the full loop or after a JSONException, so a partial list is still
				// shown.
				hideLoadingView();

				mFriendsListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(JSONObject object, String message) {
				// The adapter is not notified here; it was cleared in updateFriends before the
				// request.
				hideLoadingView();
			}
		};

		// The request is keyed by the viewed user's id, given to the constructor.
		new WUFriendsRequest().friends_all(mUserInfo.id(), delegate);
	}

	private void updateFriends() {
		showLoadingView();

		mFriendsListAdapter.reset();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_updateFriends();
			}
		}, 1000);
	}

}
