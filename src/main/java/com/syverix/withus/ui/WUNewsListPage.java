/*
 * Dashboard page listing news headlines fetched from the server; tapping an entry pushes a page
 * that shows that article. The first activation clears the list, shows a loading view and requests
 * the list one second later, while later activations reuse the loaded entries. Each entry keeps
 * its position in the response as an index, which the adapter uses to pick a top, bottom, single
 * or alternating middle background.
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
import com.syverix.withus.internal.WUNews;
import com.syverix.withus.internal.WUNewsRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUNewsListPage extends WUPageView {
    private NewsListAdapter mNewsListAdapter;
    private ListView mNewsListView;
    /**
     * Filled only by addNews and shared by the adapter and the click listener; row positions match
     * list indexes.
     */
    private ArrayList<WUNews> mNewsArray = null;
    /**
     * Set when an update starts, not when it succeeds, so a failed load is not retried on the next
     * activation.
     */
    private boolean mIsUpdated = false;
    
    WUNewsListPage(Context context, WUContentView contentView) {
        super(context, context.getString(R.string.WITHUS_NEWS), contentView);

        View view = mDashboard.getLayoutInflater().inflate(R.layout.wu_news_list_page, null);
		addView(view);
		
		mNewsListView = (ListView) findViewById(R.id.wu_list);
		mNewsListView.setOnItemClickListener(mItemClickListener);
		
		mNewsArray = new ArrayList<WUNews>();

        mNewsListAdapter = new NewsListAdapter(mDashboard);
		mNewsListView.setAdapter(mNewsListAdapter);
    }
    
    @Override
    public void onActive() {
		super.onActive();
    	if (false == mIsUpdated) {
    		updateNews();
    	}					
	}

    private void addNews(int index, int id, String head) {
    	WUNews news = new WUNews();
    	news.mIndex = index;
    	news.mId = id;
    	news.mHead = head;
    	mNewsArray.add(news);
    }
    
    private void _updateNews() {
    	WUNewsRequest request = new WUNewsRequest();
    	request.list(new WUJSONRequestDelegate() {
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				hideLoadingView();
				
				// Refreshes the list even on failure; updateNews has already emptied it, so the
				// page shows no entries.
				mNewsListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onSuccess(JSONObject jsonBody) {			
				try {
					// Entries are added one by one, so if a malformed entry throws, the entries
					// before it stay in the list and the rest are dropped.
					JSONArray jsonNewss = jsonBody.getJSONArray("news");
					for(int i = 0; i < jsonNewss.length(); ++i) {
						JSONObject jsonNews = jsonNewss.getJSONObject(i);
						addNews(i, jsonNews.getInt("id"), jsonNews.getString("head"));
		    		}	
					
				} catch (JSONException e) {
				}
								
				hideLoadingView();
				
				mNewsListAdapter.notifyDataSetChanged();
			}
		});
    }
    
    private void updateNews() {
    	showLoadingView();
    	
    	// Emptied before the request so that entries from an earlier load are not kept.
    	mNewsArray.clear();
    	mNewsListAdapter.notifyDataSetChanged();
    	
    	// The request is sent after a 1000 ms delay, on the handler of the thread that calls this
    	// method.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {							
				_updateNews();
			}
		}, 1000);    		    	
    	
    	mIsUpdated = true;
    }
    
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position equals the list index because the adapter reads items straight from
			// mNewsArray in order.
			WUNews news = mNewsArray.get(position);
			
			mContentView.pushPage(new WUNewsPage(getContext(), mContentView, news));
		}
	};
	
    
    private class NewsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		
		public NewsListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return (null != mNewsArray ? mNewsArray.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return mNewsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsItem holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.wu_news_item, null);
                holder = new NewsItem();
                
                // The holder caches the row's views so recycled rows skip findViewById.
                holder.mView = convertView.findViewById(R.id.wu_group_item);
                holder.mHead = (TextView) convertView.findViewById(R.id.wu_head);
                convertView.setTag(holder);
            } else {
                holder = (NewsItem)convertView.getTag();
            }
            
            WUNews news = (WUNews) getItem(position);
            
            holder.mHead.setText(news.mHead);
            holder.mHead.setSelected(true);
            
            int resId = 0;
            // Worked example with 4 entries: index 0 gets top, 1 gets mid2, 2 gets mid, and 3 gets
            // bot2 because 3 is odd. A single entry gets the single style.
            if (this.getCount() == 1) {
                resId = R.drawable.wu_button_single;
            } else if (0 == news.mIndex) {
            	resId = R.drawable.wu_button_top;
            } else if (this.getCount() - 1 == news.mIndex) {
            	if (news.mIndex % 2 == 0) {
            		resId =  R.drawable.wu_button_bot;
            	} else {
            		resId = R.drawable.wu_button_bot2;            		
            	}
            } else {
            	if (news.mIndex % 2 == 0) {
            		resId =  R.drawable.wu_button_mid;
            	} else {
            		resId = R.drawable.wu_button_mid2;            		
            	}
            }
            
            holder.mView.setBackgroundResource(resId);
            
			return convertView;
		}
    	
		class NewsItem  {
			TextView mHead;
			int mId;
			View mView;
		}

	}
}
