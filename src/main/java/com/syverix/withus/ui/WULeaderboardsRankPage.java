/*
 * Shows one category's ranking with All, Weekly and Daily tabs, plus a header row for the local
 * user when logged in. Tab clicks call updateRank, which resets the list and header and schedules
 * _updateRank one second later. _updateRank sends the matching WURankRequest for the category id
 * and stores its delegate in mRankRequest. Only a response whose delegate is still mRankRequest
 * fills mRankArray and the header, so answers for abandoned tabs are dropped. Each user's photo
 * downloads separately and redraws the list on arrival; tapping a row or the header opens that
 * user's player info page.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.WURankRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WULeaderboardsRankPage extends WUPageView {
	/**
	 * A ranked user: the WUUser part holds nickname, photo, introduction, country and login state,
	 * and the extra fields hold this ranking's figures; mIndex is the position in the response,
	 * used for the row background.
	 */
	private class Rank extends WUUser {
		public int mIndex;
		public int mRank;
		public int mLevel;
		public int mPoint;
		
		public Rank(int index, int userId, String nickname, String intro, String photo, int rank, int level, int point) {
			super(userId);
			
			setNickname(nickname);
			setPhotoFilename(photo);
			setIntroduction(intro);

			mIndex = index;
			mRank = rank;
			mLevel = level;
			mPoint = point;
		}
	}
	
	/**
	 * Compared by value in _updateRank; any tag other than weekly or daily requests the overall
	 * list.
	 */
	private final String RANK_TAG_ALL = "all";
	private final String RANK_TAG_WEEKLY = "weekly";
	private final String RANK_TAG_DAILY = "daily";

	private final WUUser mUserInfo;
	private final WULeaderboardsDefaultPage.Type mType;
	private ListView mRankListView;
	private RankListAdapter mRankListAdapter;
	private ArrayList<Rank> mRankArray = null;
	/**
	 * Tag of the tab shown; null until the first load, which is how onActive loads only once.
	 */
	private String mRankTag = null;
	/**
	 * Delegate of the one request whose response may fill the page; cleared on each tab change and
	 * replaced when the request is sent.
	 */
	private WUJSONRequestDelegate mRankRequest = null;
	
	/**
	 * Non-null only when logged in at construction; then the list has a header at position 0 that
	 * item clicks and response handling account for.
	 */
	private View mHeader = null;
	
	private class RankListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		
		public RankListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
	
		@Override
		public int getCount() {
			return mRankArray != null ? mRankArray.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mRankArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankItem holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wu_leaderboards_rank_item, null);
				
				holder = new RankItem();
				holder.mView = convertView.findViewById(R.id.wu_group_item);
				holder.mRank = (TextView) convertView.findViewById(R.id.wu_rank);
				holder.mPhoto = (ImageView) convertView.findViewById(R.id.wu_photo);
				holder.mFlag = (ImageView) convertView.findViewById(R.id.wu_flag);
				holder.mLogin = (ImageView) convertView.findViewById(R.id.wu_login);
				holder.mName = (TextView) convertView.findViewById(R.id.wu_name);
				holder.mLevel = (TextView) convertView.findViewById(R.id.wu_level);
				holder.mPoint = (TextView) convertView.findViewById(R.id.wu_point);
				
				convertView.setTag(holder);
			} else {
				holder = (RankItem) convertView.getTag();
			}
			
			Rank info = (Rank) getItem(position);
			
			holder.mRank.setText(String.format("%d", info.mRank));
			holder.mName.setText(info.getNickname());
			holder.mLevel.setText(String.format("Lv.%d", info.mLevel));
			holder.mPoint.setText(String.format("%d", info.mPoint));

			if (info.getFlag() != null) {
				holder.mFlag.setImageBitmap(info.getFlag());
			} else {
				holder.mFlag.setImageResource(R.drawable.wu_flag_default);
			}
			
			holder.mLogin.setVisibility(info.isLoggedIn() ? View.VISIBLE : View.GONE);
			
			if (info.getPhoto() != null) {
				holder.mPhoto.setImageBitmap(info.getPhoto());
			} else {
				holder.mPhoto.setImageResource(R.drawable.wu_icon_profile_default);
			}
			
			int resource_id;
			// A lone row gets the bottom shape; otherwise index 0 gets a middle shape. With four
			// rows, indexes 0 to 3 get mid, mid2, mid, bot2.
			if (getCount() == 1) {
				resource_id = R.drawable.wu_button_bot;
			} else if (info.mIndex == 0) {
				resource_id = R.drawable.wu_button_mid;
			} else if (getCount() - 1 == info.mIndex) {
				if (info.mIndex % 2 == 0) {
					resource_id = R.drawable.wu_button_bot;
				} else {
					resource_id = R.drawable.wu_button_bot2;
				}
			} else {
				if (info.mIndex % 2 == 0) {
					resource_id = R.drawable.wu_button_mid;
				} else {
					resource_id = R.drawable.wu_button_mid2;
				}
			}
			holder.mView.setBackgroundResource(resource_id);
			
			return convertView;
		}

		class RankItem {
			View mView;
			TextView mRank;
			ImageView mPhoto;
			ImageView mFlag;
			ImageView mLogin;
			TextView mName;
			TextView mLevel;
			TextView mPoint;
		}
	}

	/**
	 * The title is the category name. The All button starts disabled because onActive loads the
	 * All tab first.
	 */
	WULeaderboardsRankPage(Context context, WUContentView contentView, WULeaderboardsDefaultPage.Type type) {
		super(context, type.mName, contentView);
		
		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_leaderboards_rank_page, null));
		
		mUserInfo = WUInternal.instance().getLocalUser();
		
		mType = type;
		
		findViewById(R.id.wu_button_all).setEnabled(false);
		findViewById(R.id.wu_button_all).setOnClickListener(mClickListener);
		findViewById(R.id.wu_button_weekly).setOnClickListener(mClickListener);
		findViewById(R.id.wu_button_daily).setOnClickListener(mClickListener);

		((TextView) findViewById(R.id.wu_summary)).setText(mType.mSummary);
		((TextView) findViewById(R.id.wu_description)).setText(mType.mDescription);
		
		mRankListView = (ListView) findViewById(R.id.wu_list);
		mRankListView.setOnItemClickListener(mItemClickListener);
		
		// The header mirrors the local user; its rank, level and point stay hidden until a
		// response reports the user's standing.
		if (WUInternal.instance().isLoggedIn()) {
			mHeader = mDashboard.getLayoutInflater().inflate(R.layout.wu_leaderboards_rank_myitem, null, false);
			mRankListView.addHeaderView(mHeader);
			
			((ImageView) findViewById(R.id.wu_my_flag)).setImageBitmap(mUserInfo.getFlag());
			((ImageView) findViewById(R.id.wu_my_photo)).setImageBitmap(mUserInfo.getPhoto());
			((TextView) findViewById(R.id.wu_my_name)).setText(mUserInfo.getNickname());
			findViewById(R.id.wu_my_not_ranked).setVisibility(View.GONE);
			findViewById(R.id.wu_my_rank).setVisibility(View.GONE);
			findViewById(R.id.wu_my_level).setVisibility(View.GONE);
			findViewById(R.id.wu_my_point).setVisibility(View.GONE);
		}
		
		mRankArray = new ArrayList<Rank>();
		mRankListAdapter = new RankListAdapter(mDashboard);
		mRankListView.setAdapter(mRankListAdapter);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wu_button_all:
				onClickedAll();
				break;

			case R.id.wu_button_weekly:
				onClickedWeekly();
				break;

			case R.id.wu_button_daily:
				onClickedDaily();
				break;
				
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WUUser userInfo;
			
			// ListView counts the header as position 0, so data rows shift by one: position 3 maps
			// to mRankArray index 2.
			if (mHeader != null) {
				if (position == 0) {
					userInfo = mUserInfo;
				} else {
					userInfo = mRankArray.get(position - 1);
				}
			} else {
				userInfo = mRankArray.get(position);
			}
			
			mContentView.pushPage(new WUPlayerInfoPage(userInfo, mDashboard, mContentView));
		}
	};

	/**
	 * Builds the handler for one request, then sends the overall, weekly or daily list request for
	 * mType.mId.
	 */
	private void _updateRank(String rankTag) {
		WUJSONRequestDelegate requestDelegate = new WUJSONRequestDelegate() {
			public void onSuccess(JSONObject jsonObj) {
				// Only the latest request of the current tab fills the list.
				if (mRankRequest != this) return;
				try {
					// The response also carries the local user's standing. With userId above 0 and
					// a header present, a positive userRank shows rank, level and point; zero or
					// less shows the not-ranked view.
					int userId = jsonObj.getInt("userId");
					int userRank = jsonObj.getInt("userRank");
					int userLevel = jsonObj.getInt("userLevel");
					int userPoint = jsonObj.getInt("userPoint");
					
					if (userId > 0) {
						if (mHeader != null) {
							if (userRank > 0) {
								findViewById(R.id.wu_my_not_ranked).setVisibility(View.GONE);
								findViewById(R.id.wu_my_rank).setVisibility(View.VISIBLE);
								findViewById(R.id.wu_my_level).setVisibility(View.VISIBLE);
								findViewById(R.id.wu_my_point).setVisibility(View.VISIBLE);
								
								((TextView) findViewById(R.id.wu_my_level)).setText(String.format("Lv.%d", userLevel));
								((TextView) findViewById(R.id.wu_my_point)).setText(String.format("%d", userPoint));
								((TextView) findViewById(R.id.wu_my_rank)).setText(String.format("%d", userRank));
							} else {
								findViewById(R.id.wu_my_not_ranked).setVisibility(View.VISIBLE);
								findViewById(R.id.wu_my_rank).setVisibility(View.GONE);
								findViewById(R.id.wu_my_level).setVisibility(View.GONE);
								findViewById(R.id.wu_my_point).setVisibility(View.GONE);
							}
						}
					}

					// A JSONException stops parsing but keeps rows already added; the refresh
					// below still runs.
					JSONArray listArray = jsonObj.getJSONArray("list");
					for (int i = 0; i < listArray.length(); ++i) {
						JSONObject obj = listArray.getJSONObject(i);

						int id = obj.getInt("id");
						String nickname = obj.getString("name");
						String introduction = obj.getString("introduction");
						String photo = obj.getString("photo");
						String country = obj.getString("country");
						int rank = obj.getInt("rank");
						int level = obj.getInt("level");
						int point = obj.getInt("point");
						int login = obj.getInt("login");
						
						// 랭킹 정보를 구조체에 담기
						final Rank rankInfo = new Rank(i, id, nickname, introduction, photo, rank, level, point);
						
						// 국가 정보 얻어오기
						rankInfo.setCountry(mDashboard, country);
						
						// 로그인 여부 목록 업데이트
						rankInfo.setLoginStatus(login > 0 ? true : false);
						
						// 프로필 사진 업데이트
						if (! photo.equals("user_photo_default.jpg")) {
							// Photos named "user_photo_default.jpg" are not fetched and keep the
							// placeholder. Others load asynchronously, and the callback writes
							// into the captured rankInfo and refreshes the adapter so the row
							// redraws.
							new WUPhotoRequest().download(photo, new WUImageRequestDelegate(){
								@Override
								public void onSuccess(Bitmap image) {
									rankInfo.setPhoto(image);
									mRankListAdapter.notifyDataSetChanged();
								}
								
								@Override
								public void onFailure(String errorMsg) {
									// 기본 이미지 사용
								}
							});
						}
						
						mRankArray.add(rankInfo);
					}
				} catch (JSONException e) {
				}
				
				mRankListAdapter.notifyDataSetChanged();
				
				hideLoadingView();
			}
			
			public void onFailure(JSONObject jsonObj, String errorMsg) {
				hideLoadingView();
			}
		};
		
		// Recorded before sending, so onSuccess can tell whether its request is still current.
		mRankRequest = requestDelegate;
		if (rankTag.equals(RANK_TAG_WEEKLY)) {
			new WURankRequest().listWeekly(mType.mId, requestDelegate);
		} else if (rankTag.equals(RANK_TAG_DAILY)) {
			new WURankRequest().listDaily(mType.mId, requestDelegate);
		} else {
			new WURankRequest().list(mType.mId, requestDelegate);
		}
	}
	
	private void updateRank(String rankTag) {
		// Reselecting the shown tab does nothing. A switch clears mRankRequest at once, so any
		// reply to the previous tab's request is discarded.
		if (mRankTag == null || !mRankTag.equals(rankTag)) {
			showLoadingView();
			
			mRankTag = rankTag;
			mRankRequest = null;
			mRankArray.clear();
			mRankListAdapter.notifyDataSetChanged();

			if (mHeader != null) {
				findViewById(R.id.wu_my_not_ranked).setVisibility(View.GONE);
				findViewById(R.id.wu_my_rank).setVisibility(View.GONE);
				findViewById(R.id.wu_my_level).setVisibility(View.GONE);
				findViewById(R.id.wu_my_point).setVisibility(View.GONE);
			}

			// The runnable reads mRankTag when it runs, not when posted. If the tab changes twice
			// within a second, both runnables request the newest tab, and only the delegate stored
			// last is accepted.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					_updateRank(mRankTag);
				}
			}, 1000);
		}
	}

	/**
	 * Each tab handler disables its own button to mark it selected and enables the other two.
	 */
	private void onClickedAll() {
		findViewById(R.id.wu_button_all).setEnabled(false);
		findViewById(R.id.wu_button_weekly).setEnabled(true);
		findViewById(R.id.wu_button_daily).setEnabled(true);
		
		updateRank(RANK_TAG_ALL);
	}
	
	private void onClickedWeekly() {
		findViewById(R.id.wu_button_all).setEnabled(true);
		findViewById(R.id.wu_button_weekly).setEnabled(false);
		findViewById(R.id.wu_button_daily).setEnabled(true);
		
		updateRank(RANK_TAG_WEEKLY);
	}
	
	private void onClickedDaily() {
		findViewById(R.id.wu_button_all).setEnabled(true);
		findViewById(R.id.wu_button_weekly).setEnabled(true);
		findViewById(R.id.wu_button_daily).setEnabled(false);
		
		updateRank(RANK_TAG_DAILY);
	}
	
	@Override
	public void onActive() {
		super.onActive();

		// 업데이트 한번만 수행
		if (mRankTag == null) {
			updateRank(RANK_TAG_ALL);
		}
	}
}
