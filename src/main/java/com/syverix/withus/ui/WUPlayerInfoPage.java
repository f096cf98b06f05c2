/*
 * Profile page for another player. The constructor fills in the name, introduction, flag and photo
 * already held in the WUUser, hides the match stats and the challenge button, and routes all eight
 * buttons through one listener. The first onActive call schedules two requests: a profile request
 * that supplies country, login and friendship, and an application request that supplies level,
 * points, wins and losses. The friendship string decides which friend buttons are visible. Each
 * friend action disables its button during the request, toasts and re-enables it on failure, and
 * moves to the next friendship state on success.
 */
package com.syverix.withus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUApplicationRequest;
import com.syverix.withus.internal.WUFriendsRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class WUPlayerInfoPage extends WUPageView {
	
	/**
	 * Guards onActive so the profile is fetched once per page instance, even if the fetch later
	 * fails.
	 */
	private boolean	mUpdated = false;
    /**
     * One listener serves all eight buttons and dispatches on the clicked view's id; ids with no
     * case are ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.wu_challenge:
				onClickedChallenge();
				break;
			case R.id.wu_button_friends:
				onClickedFriends();
				break;
			case R.id.wu_button_add:
				onClickedAdd();
				break;
			case R.id.wu_button_remove:
				onClickedRemove();
				break;
			case R.id.wu_button_cancel:
				onClickedCancel();
				break;
			case R.id.wu_button_accept:
				onClickedAccept();
				break;
			case R.id.wu_button_refuse:
				onClickedRefuse();
				break;
			case R.id.wu_button_report:
				onClickedReport();
				break;
			}
		}
	};

	private final WUUser mPlayer;

	WUPlayerInfoPage(final WUUser player, final Context context, final WUContentView contentView) {
		super(context, player.getNickname(), contentView);
		// The layout is inflated and added first, because every findViewById below depends on it.
		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_playerinfo_page, null));
		
		mPlayer = player;
		
        findViewById(R.id.wu_button_friends).setOnClickListener(mClickListener);
        findViewById(R.id.wu_button_add).setOnClickListener(mClickListener);
        findViewById(R.id.wu_button_accept).setOnClickListener(mClickListener);
        findViewById(R.id.wu_button_refuse).setOnClickListener(mClickListener);
        findViewById(R.id.wu_button_remove).setOnClickListener(mClickListener);
        findViewById(R.id.wu_button_cancel).setOnClickListener(mClickListener);
        findViewById(R.id.wu_button_report).setOnClickListener(mClickListener);
        findViewById(R.id.wu_challenge).setOnClickListener(mClickListener);
        // "ME" hides every friendship button and the report button until the profile response
        // supplies the real relationship.
        updateFriendsButtonStatus("ME");
        
		// These stats stay hidden until updateApplication shows them. The challenge button appears
		// only when the profile reports login > 0.
		findViewById(R.id.wu_level).setVisibility(View.GONE);
		findViewById(R.id.wu_exp).setVisibility(View.GONE);
		findViewById(R.id.wu_exp_bar).setVisibility(View.GONE);
		findViewById(R.id.wu_win).setVisibility(View.GONE);
		findViewById(R.id.wu_lose).setVisibility(View.GONE);
        findViewById(R.id.wu_challenge).setVisibility(View.GONE);

		TextView nameView = (TextView)findViewById(R.id.wu_name);
		nameView.setText(mPlayer.getNickname());
		TextView introductionView = (TextView)findViewById(R.id.wu_introduction);
		String introduction = mPlayer.getIntroduction();
		// A null or empty introduction hides its text view instead of leaving a blank line.
		if (introduction != null && introduction.length() > 0) {
			introductionView.setVisibility(View.VISIBLE);
			introductionView.setText(mPlayer.getIntroduction());
		} else {
			introductionView.setVisibility(View.GONE);
		}
		// Flag and photo are set only when a bitmap exists; otherwise the layout's default image
		// remains.
		if (mPlayer.getFlag() != null) {
			((ImageView)findViewById(R.id.wu_flag)).setImageBitmap(mPlayer.getFlag());
		}
		if (mPlayer.getPhoto() != null) {
			((ImageView)findViewById(R.id.wu_profile_photo)).setImageBitmap(mPlayer.getPhoto());
		}
	}

	@Override
	public void onActive() {
		super.onActive();
		if (!mUpdated) {
			updateProfile();
		}
	}

	/**
	 * The method first hides and re-enables all six friend buttons, so a button disabled during a
	 * request comes back enabled after any state change. It then shows the buttons for the state:
	 * FRIEND shows friends and remove, MADE_A_REQUEST shows cancel, RECEIVED_A_REQUEST shows
	 * accept and refuse, and STRANGER shows add. Any other value, such as ME, shows none of them.
	 */
	private void updateFriendsButtonStatus(final String friendship) {
		findViewById(R.id.wu_button_friends).setVisibility(View.GONE);
        findViewById(R.id.wu_button_add).setVisibility(View.GONE);
        findViewById(R.id.wu_button_remove).setVisibility(View.GONE);
        findViewById(R.id.wu_button_refuse).setVisibility(View.GONE);
        findViewById(R.id.wu_button_accept).setVisibility(View.GONE);
        findViewById(R.id.wu_button_cancel).setVisibility(View.GONE);
        
        findViewById(R.id.wu_button_friends).setEnabled(true);
        findViewById(R.id.wu_button_add).setEnabled(true);
        findViewById(R.id.wu_button_accept).setEnabled(true);
        findViewById(R.id.wu_button_refuse).setEnabled(true);
        findViewById(R.id.wu_button_remove).setEnabled(true);
        findViewById(R.id.wu_button_cancel).setEnabled(true);
        // Report is offered for every state except "ME".
        findViewById(R.id.wu_button_report).setVisibility(friendship.equals("ME") ? View.GONE : View.VISIBLE);
        
        if (friendship.equals("FRIEND")) {
            findViewById(R.id.wu_button_friends).setVisibility(View.VISIBLE);
            findViewById(R.id.wu_button_remove).setVisibility(View.VISIBLE);
		} else if (friendship.equals("MADE_A_REQUEST")) {
			findViewById(R.id.wu_button_cancel).setVisibility(View.VISIBLE);
		} else if (friendship.equals("RECEIVED_A_REQUEST")) {
			findViewById(R.id.wu_button_accept).setVisibility(View.VISIBLE);
			findViewById(R.id.wu_button_refuse).setVisibility(View.VISIBLE);
		} else if (friendship.equals("STRANGER")) {
            findViewById(R.id.wu_button_add).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The two requests are sent one after the other without waiting, so their callbacks can arrive
	 * in either order.
	 */
	private void _updateProfile() {
		new WUAccountRequest().profile(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// getString and getInt throw when a key is missing or has the wrong type. One bad
				// key among these five skips the whole UI update. The page is still marked updated
				// and the loading view is still hidden.
				try {
					// Name and introduction are read only to validate the response; their values
					// are not used.
					jsonBody.getString("name");
					jsonBody.getString("introduction");
					String country = jsonBody.getString("country");
					int login = jsonBody.getInt("login");
					String friendship = jsonBody.getString("friendship");
					
					mPlayer.setCountry(mDashboard, country);
					// The flag is read again after setCountry, so the view picks up any flag that
					// setCountry changed.
					if (mPlayer.getFlag() != null) {
						((ImageView)findViewById(R.id.wu_flag)).setImageBitmap(mPlayer.getFlag());
					}
					findViewById(R.id.wu_challenge).setVisibility(login > 0 ? View.VISIBLE : View.GONE);
					updateFriendsButtonStatus(friendship);
				} catch (JSONException e) {
				}
				// This runs whether or not parsing succeeded, so the loading view never stays up
				// after a successful response.
				mUpdated = true;
				hideLoadingView();
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				// A failed profile fetch shows the message and closes the page.
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
				mContentView.popPage();
				hideLoadingView();
			}
		});
		new WUApplicationRequest().applicationInfo(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// If any key before "next" is missing, matchInfo is skipped. If only "next" fails,
				// the stats are stored but the next-level value is not.
				try {
					int level = jsonBody.getInt("level");
					int exp = jsonBody.getInt("point");
					int win = jsonBody.getInt("win");
					int lose = jsonBody.getInt("lose");
					int nextLevelExp = jsonBody.getInt("next");
					mPlayer.matchInfo(level, exp, win, lose);
					mPlayer.matchNextLevelPoint(nextLevelExp);					
				} catch (JSONException e) {
				}
				// The stats are revealed on both success and failure; after a failure they show
				// whatever values mPlayer already holds.
				updateApplication();
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				updateApplication();
			}
		});
	}
	
	private void updateProfile() {
		// The flag is set before scheduling, so another onActive during the one-second delay does
		// not queue a second fetch.
		mUpdated = true;
        // The Handler posts to the calling thread's Looper. The loading view appears 500 ms after
        // onActive and the requests start at 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                showLoadingView();
			}
        }, 500);
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				_updateProfile();
			}
        }, 1000);
	}

	private void updateApplication() {
		// This hides the app-stats loading indicator and reveals the stat views hidden in the
		// constructor.
		findViewById(R.id.wu_app_loading).setVisibility(View.GONE);
		findViewById(R.id.wu_level).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_exp).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_exp_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_win).setVisibility(View.VISIBLE);
		findViewById(R.id.wu_lose).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.wu_level)).setText(String.format("Level: %d", mPlayer.matchLevel()));
		((TextView)findViewById(R.id.wu_exp)).setText(String.format("Exp: %d", mPlayer.matchExp()));
		((TextView)findViewById(R.id.wu_win)).setText(String.format("Win: %d", mPlayer.matchWin()));
		((TextView)findViewById(R.id.wu_lose)).setText(String.format("Lose: %d", mPlayer.matchLose()));
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.wu_exp_bar);
		// A zero next-level value is replaced by the current exp, so the bar reads full: exp 340
		// with next 0 gives max 340 and progress 340. With next 500, the same exp fills 68%.
		int nextLevelExp = mPlayer.matchNextLevelPoint();
		if (nextLevelExp == 0) {
			nextLevelExp = mPlayer.matchExp();
		}
		progressBar.setMax(nextLevelExp);
		progressBar.setProgress(mPlayer.matchExp());
	}

	private void onClickedFriends() {
		// Opens a page listing this player's friends on top of the current page.
		mContentView.pushPage(new WUFriendsPeerPage(mPlayer, mDashboard, mContentView));
	}
    
    private void onClickedAdd() {
    	// Disabling the button blocks repeated taps while the add request is pending.
    	findViewById(R.id.wu_button_add).setEnabled(false);
		new WUFriendsRequest().add(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// A sent request moves the page to MADE_A_REQUEST, which shows only the cancel
				// button.
				updateFriendsButtonStatus("MADE_A_REQUEST");
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
				findViewById(R.id.wu_button_add).setEnabled(true);
			}
		});
	}
    
    private void onClickedAccept() {
    	findViewById(R.id.wu_button_accept).setEnabled(false);
		new WUFriendsRequest().accept(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				updateFriendsButtonStatus("FRIEND");
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
				findViewById(R.id.wu_button_accept).setEnabled(true);
			}
		});
	}

    private void onClickedRefuse() {
    	findViewById(R.id.wu_button_refuse).setEnabled(false);
		new WUFriendsRequest().refuse(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// A refused request closes the page instead of switching to another friendship
				// state.
				mContentView.popPage();
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
				findViewById(R.id.wu_button_refuse).setEnabled(true);
			}
		});
	}

    private void onClickedCancel() {
    	findViewById(R.id.wu_button_cancel).setEnabled(false);
		new WUFriendsRequest().cancel(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// A cancelled request returns the player to STRANGER, which shows the add button
				// again.
				updateFriendsButtonStatus("STRANGER");
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
				findViewById(R.id.wu_button_cancel).setEnabled(true);
			}
		});
	}

    private void onClickedRemove() {
    	findViewById(R.id.wu_button_remove).setEnabled(false);
		new WUFriendsRequest().remove(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
				// A removed friend also returns to STRANGER.
				updateFriendsButtonStatus("STRANGER");
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
				findViewById(R.id.wu_button_remove).setEnabled(true);
			}
		});
	}

	private void submitReport() {
		// A successful report gives no feedback to the user; only a failure shows a toast.
		new WUFriendsRequest().report(mPlayer.id(), new WUJSONRequestDelegate() {
			@Override
			public void onSuccess(JSONObject jsonBody) {
			}
			@Override
			public void onFailure(JSONObject jsonBody, String message) {
				Toast.makeText(mDashboard, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	 /**
	  * The report is sent only after the user confirms with Yes. Cancel and the back key, which
	  * works because the dialog is cancelable, dismiss it without reporting.
	  */
	 private void onClickedReport() {
	    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder( mDashboard );
	    	alertBuilder.setMessage( mDashboard.getString(R.string.WITHUS_REPORT_CONFIRM) );
	    	alertBuilder.setCancelable( true );
	    	alertBuilder.setPositiveButton( mDashboard.getString(R.string.WITHUS_YES), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			submitReport();
	    			dialog.dismiss();
	    		}
	    	});
	    	alertBuilder.setNegativeButton( mDashboard.getString(R.string.WITHUS_CANCEL), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.dismiss();
	    		}
	    	});
	    	AlertDialog alert = alertBuilder.create();
	    	alert.setTitle( "WithUs" );
	    	alert.setIcon( android.R.drawable.ic_dialog_alert );
	    	alert.show();
		}
	 
    private void onClickedChallenge() {
    	// The challenge button is visible only when the profile response reported login > 0.
    	WUMatchRequestDialog.show( mDashboard, mPlayer );
    }
}
