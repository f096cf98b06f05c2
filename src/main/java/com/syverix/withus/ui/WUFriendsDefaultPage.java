/*
 * Shows the local user's friends under three filters: all, online and pending. Activation or a
 * filter button calls updateFriends. It records the filter, shows the loading view, empties the
 * adapters and, one second later, sends the matching server request. The shared delegate parses
 * the reply into mFriendsArray and calls refreshFriendsList. That method sorts users into the
 * pending, online and offline adapters and puts the right one (or a sectioned mix for "all") into
 * mDefAdapter and the list view. Row clicks and photo arrivals both go through mDefAdapter.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUFriendsRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUFriendsDefaultPage extends WUPageView implements View.OnClickListener
{
    // 필터 타입
    private final int FILTER_TYPE_ALL = 0;
    /**
     * The filter constants are used as switch cases and as the value of mFilterType.
     */
    private final int FILTER_TYPE_ONLINE = 1;
    private final int FILTER_TYPE_PENDING = 2;
    
    // 사용자 정보
    private final WUUser mUserInfo;
    
    // 친구 배열
    private ArrayList<WUUser> mFriendsArray;
    
    // 친구 목록 리스트 뷰
    private final ListView mFriendsListView;
    
    // 친구 목록 어댑터 (여러개의 종류)
    private final WUFriendsListAdapter mFriendsDefaultAdapter;
    private final WUFriendsListAdapter mFriendsOnlineAdapter;
    private final WUFriendsListAdapter mFriendsPendingAdapter;
    
    // 리스트 뷰에 실제 사용되는 어댑터
    private BaseAdapter mDefAdapter = null;
    
    // 필터 타입
    private int mFilterType = FILTER_TYPE_ALL;
    
    // 아이템을 클릭할 때
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
            // The position is resolved against mDefAdapter, and the instanceof check skips any
            // item that is not a WUUser.
            Object object = mDefAdapter.getItem(position);
            if (object instanceof WUUser)
            {
                WUUser user = (WUUser)object;
                
                mContentView.pushPage(new WUPlayerInfoPage(user, mDashboard, mContentView));
            }
        }    
    };

    WUFriendsDefaultPage(Context context, WUContentView contentView)
    {
        super(context, context.getString(R.string.WITHUS_FRIENDS), contentView);
        
        this.addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_friends_default_page, null));

        // 사용자 정보
        mUserInfo = WUInternal.instance().getLocalUser();
        
        // 친구 배열
        mFriendsArray = new ArrayList<WUUser>();

        // 어댑터 생성
        mFriendsDefaultAdapter = new WUFriendsListAdapter(mDashboard);
        mFriendsOnlineAdapter = new WUFriendsListAdapter(mDashboard);
        mFriendsPendingAdapter = new WUFriendsListAdapter(mDashboard);

        // 친구 목록
        mFriendsListView = (ListView)findViewById(R.id.wu_list); 
        mFriendsListView.setOnItemClickListener(mItemClickListener);
        
        // 필터 버튼 등록
        this.findViewById(R.id.wu_button_all).setEnabled(false);
        this.findViewById(R.id.wu_button_all).setOnClickListener(this);
        this.findViewById(R.id.wu_button_online).setOnClickListener(this);
        this.findViewById(R.id.wu_button_pending).setOnClickListener(this);
        
        // 뱃지 숨기기
        this.findViewById(R.id.wu_pending_badge).setVisibility(View.GONE);

        // 우측 버튼의 이름
        contentView.enableRightButton(context.getString(R.string.WITHUS_ADD));
    }
    
    @Override
    public void onActive()
    {
        super.onActive();
        
        // Every activation refetches with the All filter, so an Online or Pending choice made
        // before leaving the page is not kept.
        this.onClickedAll();
    }
    
    @Override
    protected void onClickedFunction()
    {
        // The add page is pushed on top, so this page remains beneath it.
        mContentView.pushPage(new WUFriendsAddPage(mDashboard, mContentView));
    }

    /**
     * 친구를 추가한다.
     * 
     * @param user
     */
    private void addFriend(WUUser user)
    {
        // Under ALL the user goes to the online or offline adapter by login status only, and the
        // pending flag is not checked here. Other filter values add nothing, since there is no
        // default case.
        switch (mFilterType)
        {
            case FILTER_TYPE_ALL:
                if (user.isLoggedIn())
                {
                    mFriendsOnlineAdapter.addFriend(user);
                }
                else
                {
                    mFriendsDefaultAdapter.addFriend(user);
                }
                break;
                
            case FILTER_TYPE_ONLINE:
                mFriendsOnlineAdapter.addFriend(user);
                break;
                
            case FILTER_TYPE_PENDING:
                mFriendsPendingAdapter.addFriend(user);
                break;
        }
    }
    
    /**
     * 친구 리스트를 갱신한다.
     * 
     * @param userArray
     */
    private void refreshFriendsList(ArrayList<WUUser> userArray)
    {
        // 목록 리셋
        mFriendsDefaultAdapter.reset();
        mFriendsOnlineAdapter.reset();
        mFriendsPendingAdapter.reset();
        
        // 목록 갱신
        for (WUUser user : mFriendsArray)
        {
            // Pending is checked first, so a pending friend who is logged in is listed under
            // pending, not online.
            if (user.isPendingFriend())
            {
                mFriendsPendingAdapter.addFriend(user);
            }
            else if (user.isLoggedIn())
            {
                mFriendsOnlineAdapter.addFriend(user);
            }
            else
            {
                mFriendsDefaultAdapter.addFriend(user);
            }
        }

        // 현재 필터 타입
        if (mFilterType == FILTER_TYPE_ALL)
        {
            // A new sectioned adapter is built on each refresh. Its header view reuses convertView
            // when one is given and otherwise inflates the section layout, then sets the caption
            // text.
            WUSectionAdapter sectionAdapter = new WUSectionAdapter(mDashboard) {
                @Override
                protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
                {
                    View view = convertView;
                    
                    if (null == convertView)
                    {
                        view = mInflater.inflate(R.layout.wu_listview_common_section, null);
                    }
                    
                    TextView text = (TextView)view.findViewById(R.id.wu_name);
                    text.setText(caption);
                    
                    return view;
                }
            };

            // 목록이 하나라도 있으면 섹션에 넣는다.
            if (mFriendsOnlineAdapter.getCount() > 0)
            {
                sectionAdapter.addSection(mDashboard.getString(R.string.WITHUS_ONLINE), mFriendsOnlineAdapter);
            }
            if (mFriendsDefaultAdapter.getCount() > 0)
            {
                sectionAdapter.addSection(mDashboard.getString(R.string.WITHUS_OFFLINE), mFriendsDefaultAdapter);
            }
            if (mFriendsPendingAdapter.getCount() > 0)
            {
                sectionAdapter.addSection(mDashboard.getString(R.string.WITHUS_PENDING), mFriendsPendingAdapter);
            }
            
            mDefAdapter = sectionAdapter;
        }
        else if (FILTER_TYPE_ONLINE == mFilterType)
        {
            // Only the online adapter is shown here, so any returned user sorted into the offline
            // or pending adapter is not displayed.
            mDefAdapter = mFriendsOnlineAdapter;
        }
        else if (FILTER_TYPE_PENDING == mFilterType)
        {
            mDefAdapter = mFriendsPendingAdapter;
        }
        
        // 어댑터를 넣는다.
        mFriendsListView.setAdapter(mDefAdapter);
        mDefAdapter.notifyDataSetChanged();

        // 프로필 사진을 가져와서 넣는다.
        for (final WUUser user : mFriendsArray)
        {
            // Users whose photo file name is the default one get no download. Each callback sets
            // the bitmap on the shared WUUser and notifies whatever mDefAdapter is when it
            // completes.
            if (!user.getPhotoFilename().equals("user_photo_default.jpg"))
            {
                WUPhotoRequest photoRequest = new WUPhotoRequest();
                photoRequest.download(user.getPhotoFilename(), new WUImageRequestDelegate() {
                    @Override
                    public void onSuccess(Bitmap photo) {
                        user.setPhoto(photo);
                        mDefAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String message)
                    {
                    }
                });
            }
        }
    }
    
    /**
     * 서버에서 친구 정보를 가져와서 아이디 리스트에 추가한다.
     * 
     * @param filterType 
     */
    private void _updateFriends(int filterType)
    {
        // One delegate serves all three request kinds, so each reply is parsed the same way.
        final WUJSONRequestDelegate delegate = new WUJSONRequestDelegate()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                // The list is cleared before parsing. If the third friend lacks a key, the
                // exception stops the loop with two users kept, and those two are still displayed
                // by the refresh below.
                mFriendsArray.clear();

                try
                {
                    JSONArray array = result.getJSONArray("friends");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject friend = array.getJSONObject(i);
                        if (null != friend)
                        {
                            int id = friend.getInt("id");
                            String name = friend.getString("name");
                            String portrait = friend.getString("photo");
                            String country = friend.getString("country");
                            String introduction = friend.getString("introduction");
                            // The login and pending fields become true only for values above zero.
                            // Zero or negative values give false.
                            boolean login = (friend.getInt("login") > 0) ? true : false;
                            boolean pending = (friend.getInt("pending") > 0) ? true : false;
                    
                            WUUser user = new WUUser(id, "");
                            // mIndex records the friend's position in the server array.
                            user.mIndex = i;
                            user.setNickname(name);
                            user.setIntroduction(introduction);
                            user.setPhotoFilename(portrait);
                            user.setCountry(mDashboard, country);
                            user.setLoginStatus(login);
                            user.setPending(pending);

                            mFriendsArray.add(user);
                        }
                    }
                }
                catch (JSONException e)
                {
                }

                // This runs even after a parse error, so any users parsed before the exception are
                // shown.
                refreshFriendsList(mFriendsArray);

                hideLoadingView();
            }

            @Override
            public void onFailure(JSONObject result, String message)
            {
                // On failure only the loading view is hidden, so the list view keeps the empty
                // default adapter set by updateFriends.
                hideLoadingView();
            }
        };
        
        // 현재 필터 타입
        switch (filterType)
        {
            case FILTER_TYPE_ALL:
                // 모든 친구 (온라인은 위, 오프라인은 아래), 보류 친구는 분리
                new WUFriendsRequest().friends_all(mUserInfo.id(), delegate);
                break;
                
            case FILTER_TYPE_ONLINE:
                // 온라인에 있는 친구
                new WUFriendsRequest().friends_online(mUserInfo.id(), delegate);
                break;
                
            case FILTER_TYPE_PENDING:
                // 보류 중인 친구
                new WUFriendsRequest().friends_pending(delegate);
                break;
        }
    }
    
    /**
     * 친구 목록을 갱신한다.
     * 
     * @param filterType
     */
    private void updateFriends(int filterType)
    {
        // The filter is stored now, and the delayed task reads this field rather than the
        // argument. So if All and then Online are tapped within a second, both delayed tasks fetch
        // Online.
        mFilterType = filterType;

        this.showLoadingView();
        
        // 목록 리셋
        mFriendsDefaultAdapter.reset();
        mFriendsOnlineAdapter.reset();
        mFriendsPendingAdapter.reset();
        // During the wait the list view shows the emptied default adapter.
        mFriendsListView.setAdapter(mFriendsDefaultAdapter);

        // A Handler built with no arguments posts to the current thread's looper. The fetch starts
        // 1000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                _updateFriends(mFilterType);
            }
        }, 1000);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.wu_button_all:
                this.onClickedAll();
                break;
            case R.id.wu_button_online:
                this.onClickedOnline();
                break;
            case R.id.wu_button_pending:
                this.onClickedPending();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * 모두 버튼을 클릭한 경우.
     */
    private void onClickedAll()
    {
        // Each filter handler disables its own button and enables the other two, so the disabled
        // button marks the active filter.
        findViewById(R.id.wu_button_all).setEnabled(false);
        findViewById(R.id.wu_button_online).setEnabled(true);
        findViewById(R.id.wu_button_pending).setEnabled(true);
        
        // 친구 목록 새로고침
        this.updateFriends(FILTER_TYPE_ALL);
    }
    
    /**
     * 온라인 버튼을 클릭한 경우.
     */
    private void onClickedOnline()
    {
        findViewById(R.id.wu_button_all).setEnabled(true);
        findViewById(R.id.wu_button_online).setEnabled(false);
        findViewById(R.id.wu_button_pending).setEnabled(true);
        
        // 친구 목록 새로고침
        this.updateFriends(FILTER_TYPE_ONLINE);
    }
    
    /**
     * 보류 버튼을 클릭한 경우.
     */
    private void onClickedPending()
    {
        findViewById(R.id.wu_button_all).setEnabled(true);
        findViewById(R.id.wu_button_online).setEnabled(true);
        findViewById(R.id.wu_button_pending).setEnabled(false);
        
        // 친구 목록 새로고침
        this.updateFriends(FILTER_TYPE_PENDING);
    }
}
