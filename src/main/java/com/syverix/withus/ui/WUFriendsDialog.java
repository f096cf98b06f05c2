/*
 * Shows the local user's online friends in a dialog that cannot be closed by the back key. The
 * constructor stores the context, an optional handler and two message codes. onCreate builds the
 * list and its adapter, which must exist before updateFriends runs. onStart sends the open code to
 * the handler and loads the list, and onStop sends the close code. Loading shows a progress
 * dialog, resets the adapter, requests online friends, then adds each one and starts a photo
 * download that refreshes the list when the photo arrives.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUFriendsRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 다이얼로그로 친구 정보 표시.
 */
public class WUFriendsDialog extends Dialog implements View.OnClickListener
{
    /**
     * The stored context is used for the adapter and the progress dialog.
     */
    private final Context mContext;
    

    
    // 친구 목록 아답터
    private WUFriendsListAdapter mFriendsListAdapter;
    // 친구 목록 리스트
    private ListView mFriendsListView;
    
    // 대결 요청 다이얼로그
    private WUMatchRequestDialog mInviteDialog = null;

    // 사용자 정보
    private final WUUser mUserInfo;

    // 메시지 핸들러
    private final Handler mHandler;

    // 대화상자를 띄웠을 경우의 메시지 타입
    private final int mOpenMessage;
    // 대화상자를 닫았을 경우의 메시지 타입
    private final int mCloseMessage;

    // 아이템을 클릭할 때
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
        }    
    };

    /**
     * The handler may be null, in which case no open or close messages are sent. The two message
     * codes are only copied into the what field.
     */
    public WUFriendsDialog(Context context, Handler handler, int openMessage, int closeMessage)
    {
        super(context, R.style.Dialog);

        mContext = context;
        mUserInfo = WUInternal.instance().getLocalUser();

        mHandler = handler;
        mOpenMessage = openMessage;
        mCloseMessage = closeMessage;
    }
    
    /**
     * 친구 정보 갱신.
     */
    private void updateFriends()
    {
        // The progress dialog is hidden in both the success and failure callbacks.
        WUProgressDialog.showProgress(mContext);
        
        // 친구 목록 리셋
        mFriendsListAdapter.reset();
        
        WUFriendsRequest friendsRequest = new WUFriendsRequest();
        friendsRequest.friends_online(mUserInfo.id(), new WUJSONRequestDelegate()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                try
                {
                    JSONArray array = result.getJSONArray("friends");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject friend = array.getJSONObject(i);

                        int id = friend.getInt("id");
                        String name = friend.getString("name");
                        String portrait = friend.getString("photo");
                        String introduction = friend.getString("introduction");
                        
                        final WUUser user = new WUUser(id, "");
                        user.mIndex = i;
                        user.setNickname(name);
                        user.setIntroduction(introduction);
                        user.setPhotoFilename(portrait);

                        // A photo download starts for every friend. Its callback sets the bitmap
                        // on the same user object and notifies the adapter.
                        WUPhotoRequest photoRequest = new WUPhotoRequest();
                        photoRequest.download(portrait, new WUImageRequestDelegate() {
                            @Override
                            public void onSuccess(Bitmap photo) {
                                user.setPhoto(photo);
                                mFriendsListAdapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onFailure(String message)
                            {
                            }

                        });
                        
                        // The user is added before its photo arrives, and the list updates again
                        // when the download completes.
                        mFriendsListAdapter.addFriend(user);
                    }
                }
                catch (JSONException e)
                {
                }

                // After a parse error the friends added before the failing entry stay listed, and
                // the progress dialog is still hidden.
                WUProgressDialog.hideProgress();

                mFriendsListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(JSONObject result, String message)
            {
                WUProgressDialog.hideProgress();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 타이틀 없애기
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 레이아웃 적용
        setContentView(R.layout.wu_friends_dialog);
        
        // 외부에서 닫을 수 없도록 (mCancelable : false)
        setCancelable(false);

        // 친구 목록 리스트
        mFriendsListView = (ListView)findViewById(R.id.wu_list); 
        mFriendsListView.setOnItemClickListener(mItemClickListener);

        // 어댑터 생성
        mFriendsListAdapter = new WUFriendsListAdapter(mContext);
        mFriendsListView.setAdapter(mFriendsListAdapter);
        
        // 닫기, 새로고침 버튼 처리
        findViewById(R.id.wu_close).setOnClickListener(this);
        findViewById(R.id.wu_refresh).setOnClickListener(this);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();

        if (mHandler != null)
        {
            Message message = mHandler.obtainMessage();
            message.what = mOpenMessage;
            mHandler.sendMessage(message);
        }

        // The list is reloaded on every start, so reopening the dialog fetches it again.
        this.updateFriends();
    }
    
    @Override
    protected void onStop()
    {
        // The close message is sent before super.onStop().
        if (mHandler != null)
        {
            Message message = mHandler.obtainMessage();
            message.what = mCloseMessage;
            mHandler.sendMessage(message);
        }

        super.onStop();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.wu_close:
                this.onClickedClose();
                break;
            case R.id.wu_refresh:
                this.onClickedRefresh();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * 닫기 버튼을 클릭한 경우.
     */
    private void onClickedClose()
    {
        // dismiss() ends in onStop, which sends the close message.
        this.dismiss();
    }
    
    /**
     * 새로고침 버튼을 클릭한 경우.
     */
    private void onClickedRefresh()
    {
        this.updateFriends();
    }
}
