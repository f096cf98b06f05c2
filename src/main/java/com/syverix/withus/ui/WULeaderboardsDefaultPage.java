/*
 * Shows the list of leaderboard categories and opens a ranking page for the one tapped. On first
 * activation onActive calls updateType, which empties the list, shows the loading view and
 * schedules _updateType one second later. That request parses the server's "list" array into Type
 * entries in mTypeArray, refreshes the adapter and hides the loading view. TypeListAdapter reads
 * mTypeArray directly, so each change to that list must be followed by notifyDataSetChanged. A
 * tapped row's Type is handed to WULeaderboardsRankPage, which requests rankings with its id.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WURankRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WULeaderboardsDefaultPage extends WUPageView {
	/**
	 * One leaderboard category: mId selects which rankings the rank page requests, mName becomes
	 * that page's title, mSummary fills the list row and both texts appear on the rank page.
	 */
	public class Type {
		/**
		 * Zero-based position in mTypeArray, assigned in arrival order; the adapter reads it
		 * instead of the row position to pick the background.
		 */
		public int mIndex;
		
		public int mId;
		public String mName;
		public String mSummary;
		public String mDescription;
		
		public Type(int index, int id, String name, String summary, String description) {
			this.mIndex = index;
			this.mId = id;
			this.mName = name;
			this.mSummary = summary;
			this.mDescription = description;
		}
	}
	
	private ListView mTypeListView;
	private TypeListAdapter mTypeListAdapter;
	private ArrayList<Type> mTypeArray = null;
	/**
	 * Set as soon as a load is scheduled, so later onActive calls never reload, even after a
	 * failed request.
	 */
	private boolean mIsUpdated = false;

	private final WUUser mUserInfo;
	
	private class TypeListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		
		public TypeListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
	
		@Override
		public int getCount() {
			return mTypeArray != null ? mTypeArray.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mTypeArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeItem holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wu_leaderboards_type_item, null);
				
				holder = new TypeItem();
				holder.mView = convertView.findViewById(R.id.wu_group_item);
				holder.mName = (TextView) convertView.findViewById(R.id.wu_name);
				holder.mDescription = (TextView) convertView.findViewById(R.id.wu_desc);
				
				convertView.setTag(holder);
			} else {
				holder = (TypeItem) convertView.getTag();
			}
			
			Type info = (Type) getItem(position);
			
			holder.mName.setText(info.mName);
			holder.mDescription.setText(info.mSummary);

			int resource_id;
			// First row gets the top shape, the last row the bottom shape and the rest the middle
			// one, with the "2" variants on odd indexes. With four categories, indexes 0 to 3 get
			// top, mid2, mid, bot2; a single category gets top because index 0 is tested first.
			if (info.mIndex == 0) {
				resource_id = R.drawable.wu_button_top;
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

		class TypeItem {
			View mView;
			TextView mName;
			TextView mDescription;
		}
	}

	/**
	 * Inflates the page layout into this view and binds an empty list to the adapter; the data
	 * arrives later through onActive.
	 */
	WULeaderboardsDefaultPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_LEADERBOARDS), contentView);
		
		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_leaderboards_default_page, null));

		mUserInfo = WUInternal.instance().getLocalUser();
		
		mTypeListView = (ListView) findViewById(R.id.wu_list);
		mTypeListView.setOnItemClickListener(mItemClickListener);
		
		mTypeArray = new ArrayList<Type>();
		mTypeListAdapter = new TypeListAdapter(mDashboard);
		mTypeListView.setAdapter(mTypeListAdapter);
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has no header views, so position indexes mTypeArray directly.
			Type info = mTypeArray.get(position);
			
			mContentView.pushPage(new WULeaderboardsRankPage(mDashboard, mContentView, info));
		}
	};
	
	private void _updateType() {
		new WURankRequest().type(new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				try {
					// Counts from zero for each response; because updateType cleared mTypeArray
					// first, each entry's mIndex equals its list position.
					int index = 0;
					
					JSONArray listArray = jsonObj.getJSONArray("list");
					for (int i = 0; i < listArray.length(); ++i) {
						JSONObject obj = listArray.getJSONObject(i);
						
						int typeId = obj.getInt("id");
						String typeName = obj.getString("name");
						String typeSummary = obj.getString("summary");
						String typeDescription = obj.getString("description");
						
						mTypeArray.add(new Type(index++, typeId, typeName, typeSummary, typeDescription));
					}
				} catch (JSONException e) {
				}
				
				mTypeListAdapter.notifyDataSetChanged();
				
				hideLoadingView();
			}
			
			@Override
			public void onFailure(JSONObject jsonObj, String errorMsg) {
				// The list stays empty, and since mIsUpdated is already true, onActive schedules
				// no further request.
				hideLoadingView();
			}
		});
	}
	
	/**
	 * Empties the list and shows loading at once, then defers the request by 1000 ms through a
	 * Handler on the calling thread's Looper; mIsUpdated is set before the request runs.
	 */
	private void updateType() {
		showLoadingView();

		mTypeArray.clear();
		mTypeListAdapter.notifyDataSetChanged();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				_updateType();
			}
		}, 1000);
		mIsUpdated = true;
	}

	@Override
	public void onActive() {
		super.onActive();

		// 업데이트 한번만 수행
		if (!mIsUpdated) {
			updateType();
		}
	}
}
