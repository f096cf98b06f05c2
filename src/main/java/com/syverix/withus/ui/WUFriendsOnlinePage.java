/*
 * A friends page with two tab buttons, online and history, and a player list; tapping a player
 * opens a WUPlayerInfoPage. On every activation it selects the online tab after 500 ms. Selecting
 * a tab disables its own button and enables the other, then updatePlayers shows the loading view,
 * clears the adapter and, 1000 ms later, calls _updatePlayers with the tab's history flag, which
 * hides the loading view.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUInternal;

public class WUFriendsOnlinePage extends WUPageView implements View.OnClickListener {

	private final WUUser mUserInfo;

	private final WUFriendsListAdapter mPlayerListAdapter;
	private final	ListView mPlayerListView;

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter in the order its users were added.
			WUUser user = (WUUser)mPlayerListAdapter.getItem(position);

			mContentView.pushPage(new WUPlayerInfoPage(user, mDashboard, mContentView));
		}
	};

	WUFriendsOnlinePage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_FRIENDS), contentView);

		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_friends_online_page, null));

		mUserInfo = WUInternal.instance().getLocalUser();
		mPlayerListAdapter = new WUFriendsListAdapter(mDashboard);

		mPlayerListView = (ListView)findViewById(R.id.wu_list);
		mPlayerListView.setOnItemClickListener(mItemClickListener);
		mPlayerListView.setAdapter(mPlayerListAdapter);


		// Starts with the online button disabled, matching the tab that onActive selects.
		findViewById(R.id.wu_online).setEnabled(false);

		findViewById(R.id.wu_online).setOnClickListener(this);
		findViewById(R.id.wu_history).setOnClickListener(this);
	}

	@Override
	public void onActive() {
		super.onActive();

		// There is no once-only flag as in the other friends pages, so every activation reloads
		// the online tab.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onClickedOnline();
			}
		}, 500);
	}

	private void _updatePlayers(boolean history) {
		hideLoadingView();
	}

	private void updatePlayers(final boolean history) {
		showLoadingView();

		// The rows are cleared here, but the adapter is not notified until something else calls
		// notifyDataSetChanged.
		mPlayerListAdapter.reset();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_updatePlayers(history);
			}
		}, 1000);
	}

	private void onClickedOnline() {
		findViewById(R.id.wu_online).setEnabled(false);
		findViewById(R.id.wu_history).setEnabled(true);

		updatePlayers(false);
	}

	private void onClickedHistory() {
		findViewById(R.id.wu_online).setEnabled(true);
		findViewById(R.id.wu_history).setEnabled(false);

		updatePlayers(true);
	}

	@Override
	public void onClick(View v) {
		// The view ids come from the two tab buttons registered in the constructor; any other id
		// is ignored.
		switch (v.getId()) {
			case R.id.wu_online:
				onClickedOnline();
				break;

			case R.id.wu_history:
				onClickedHistory();
				break;

			default:
				break;
		}
	}

}
