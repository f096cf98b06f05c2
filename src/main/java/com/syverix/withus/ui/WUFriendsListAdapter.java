/*
 * Backs the friend and player lists with an in-memory list of WUUser. Callers call reset, then
 * addFriend for each user, then notifyDataSetChanged, because neither reset nor addFriend notifies
 * the list by itself. getView reuses row views through a FriendItem kept in each view's tag. It
 * fills in the name, introduction, flag, login marker and photo, and picks the row background from
 * the user's mIndex and the row count.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;

import java.util.ArrayList;

public class WUFriendsListAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<WUUser> mFriendsArray;

	public WUFriendsListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFriendsArray = new ArrayList<WUUser>();
	}

	public void reset() {
		mFriendsArray.clear();
	}

	public void addFriend(WUUser user) {
		mFriendsArray.add(user);
	}

	@Override
	public int getCount() {
		return mFriendsArray != null ? mFriendsArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
		return mFriendsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendItem item;

		// A new row inflates the layout and caches its child views in the tag. A recycled row
		// reads them back, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wu_friends_item, null);

			item = new FriendItem();
			item.mView = convertView.findViewById(R.id.wu_group_item);
			item.mName = (TextView)convertView.findViewById(R.id.wu_name);
			item.mIntroduction = (TextView)convertView.findViewById(R.id.wu_introduction);
			item.mFlag = (ImageView)convertView.findViewById(R.id.wu_flag);
			item.mPhoto = (ImageView)convertView.findViewById(R.id.wu_photo);
			item.mLogin = (ImageView)convertView.findViewById(R.id.wu_login);

			convertView.setTag(item);
		} else {
			item = (FriendItem)convertView.getTag();
		}

		WUUser user = (WUUser)getItem(position);
		item.mName.setText(user.getNickname());
		// getIntroduction() must not return null. An empty introduction hides the text view with
		// GONE, so the row takes no space for it.
		if (user.getIntroduction().length() > 0) {
			item.mIntroduction.setVisibility(View.VISIBLE);
			item.mIntroduction.setText(user.getIntroduction());
		} else {
			item.mIntroduction.setVisibility(View.GONE);
		}

		if (user.getFlag() != null)
			item.mFlag.setImageBitmap(user.getFlag());
		else
			item.mFlag.setImageResource(R.drawable.wu_flag_default);

		item.mLogin.setVisibility(user.isLoggedIn() ? View.VISIBLE : View.GONE);

		if (user.getPhoto() != null)
			item.mPhoto.setImageBitmap(user.getPhoto());
		else
			item.mPhoto.setImageResource(R.drawable.wu_icon_profile_default);

		// Row background depends on position in the list and alternates by index
		int res = 0;
		// The background comes from mIndex, not position. With 4 rows, index 0 gets top, 1 mid2, 2
		// mid and 3 bot2; with 3 rows, index 2 is even and gets bot; a single row gets single.
		if (getCount() == 1) {
			res = R.drawable.wu_button_single;
		} else  if (user.mIndex == 0) {
			res = R.drawable.wu_button_top;
		} else if (getCount() - 1 == user.mIndex) {
			if (user.mIndex % 2 == 0)
				res = R.drawable.wu_button_bot;
			else
				res = R.drawable.wu_button_bot2;
		} else {
			if (user.mIndex % 2 == 0)
				res = R.drawable.wu_button_mid;
			else
				res = R.drawable.wu_button_mid2;
		}
		item.mView.setBackgroundResource(res);

		return convertView;
	}

	/**
	 * Cached child views of one row layout, stored as the row's tag.
	 */
	class FriendItem {
		View mView;
		TextView mName;
		TextView mIntroduction;
		ImageView mFlag;
		ImageView mPhoto;
		ImageView mLogin;
	}
}
