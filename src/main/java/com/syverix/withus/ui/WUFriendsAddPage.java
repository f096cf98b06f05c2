/*
 * Lets the user find a friend either by searching a nickname or through Facebook. A search
 * disables the search button, shows the loading view and sends a search request. On success it
 * builds a user from the reply, starts that user's photo download and replaces this page with the
 * player info page. On failure it shows the server message as a toast. The Facebook button opens
 * the Facebook friends page directly when Facebook is enabled, and otherwise logs in first and
 * posts each login outcome to the UI thread.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUFacebook;
import com.syverix.withus.internal.WUFriendsRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.WUResultDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class WUFriendsAddPage extends WUPageView implements View.OnClickListener
{
    WUFriendsAddPage(Context context, WUContentView contentView)
    {
        super(context, context.getString(R.string.WITHUS_REQUEST_FRIEND), contentView);

        // This relies on the superclass constructor having already set mDashboard, because it is
        // used right after super().
        this.addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_friends_add_page, null));
        
        // 버튼 등록
        this.findViewById(R.id.wu_button_search).setOnClickListener(this);
        this.findViewById(R.id.wu_button_facebook).setOnClickListener(this);
        this.findViewById(R.id.wu_button_twitter).setOnClickListener(this);
    }
    
    /**
     * 이름으로 검색 버튼을 클릭한 경우.
     */
    private void onClickedSearch()
    {
        // Disabling the button blocks a second search while one is pending. Both callbacks turn it
        // back on.
        this.findViewById(R.id.wu_button_search).setEnabled(false);

        String nick = ((EditText)this.findViewById(R.id.wu_edit_name)).getText().toString();
        
        this.showLoadingView();
        
        WUFriendsRequest request = new WUFriendsRequest();
        request.search(nick, new WUJSONRequestDelegate()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                hideLoadingView();
                
                try
                {
                    // If any of the four keys is missing, getInt or getString throws. The empty
                    // catch then skips the page change, but the loading view is already hidden and
                    // the button is still re-enabled below.
                    int id = result.getInt("id");
                    String name = result.getString("name");
                    String introduction = result.getString("introduction");
                    String photo = result.getString("photo");
                    
                    WUUser user = new WUUser(id, "");
                    user.setNickname(name);
                    user.setIntroduction(introduction);
                    user.setPhotoFilename(photo);
                    
                    WUPhotoRequest photoRequest = new WUPhotoRequest();
                    // The download is given a null delegate and is not awaited, so the info page
                    // is shown before the photo may have arrived.
                    photoRequest.download(user, null);
                    
                    // replacePage swaps this add page out for the result, unlike the pushPage used
                    // for the Facebook page.
                    mContentView.replacePage(new WUPlayerInfoPage(user, mDashboard, mContentView));
                }
                catch (JSONException e)
                {
                }

                findViewById(R.id.wu_button_search).setEnabled(true);
            }

            @Override
            public void onFailure(JSONObject result, String message)
            {
                // The toast shows the failure message text passed to the delegate.
                Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
                
                hideLoadingView();
                
                findViewById(R.id.wu_button_search).setEnabled(true);
            }
        });
    }
    
    /**
     * 페이스북 친구 찾기 버튼을 클릭한 경우.
     */
    private void onClickedFacebook()
    {
        // When Facebook is already enabled, the login round trip is skipped.
        if (WUFacebook.isEnabled())
        {
            mContentView.pushPage(new WUFriendsFacebookPage(this.getContext(), mContentView));
        }
        else
        {
            this.showLoadingView();
            
            WUFacebook.login(mDashboard, new WUResultDelegate()
            {
                @Override
                public void onSuccess()
                {
                    // Each login outcome is posted through runOnUiThread before touching views, so
                    // view work stays on the UI thread whichever thread delivers the callback.
                    WUInternal.instance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoadingView();

                            mContentView.pushPage(new WUFriendsFacebookPage(getContext(), mContentView));
                        }
                    });
                }

                @Override
                public void onFailed()
                {
                    // Failure and cancel only remove the loading view. No message is shown and the
                    // page stays as it was.
                    WUInternal.instance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoadingView();
                        }
                    });

                }

                @Override
                public void onCanceled()
                {
                    WUInternal.instance().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideLoadingView();
                        }
                    });
                }
            });
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Clicks are dispatched by view id. Ids not listed fall to default and do nothing.
        switch (v.getId())
        {
            case R.id.wu_button_search:
                this.onClickedSearch();
                break;
            case R.id.wu_button_facebook:
                this.onClickedFacebook();
                break;
            default:
                break;
        }
    }
}
