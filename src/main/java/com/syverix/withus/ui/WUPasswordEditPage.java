/*
 * Password-change page with fields for the current password, the new password and its
 * confirmation. Becoming active turns the content view's right button into a Save button, and
 * onClickedFunction reads the three fields. When the input is valid it sends updatePassword with a
 * loading view shown. On success it pops this page; on failure it shows the server message as a
 * top notification.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.facebook.android.R;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUPasswordEditPage extends WUPageView {

	private final EditText mCurrentPassword;
	private final EditText mNewPassword;
	private final EditText mConfirmPassword;

	public WUPasswordEditPage(final Context context, final WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_CHANGE_PASSWORD), contentView);
		// The layout must be added before the findViewById calls below, because those lookups
		// search only this view's children.
		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_password_edit_page, null));
		mCurrentPassword = (EditText)findViewById(R.id.wu_current);
		mNewPassword = (EditText)findViewById(R.id.wu_new);
		mConfirmPassword = (EditText)findViewById(R.id.wu_confirm);
	}

	public void onActive() {
		super.onActive();
		mContentView.enableRightButton(mDashboard.getString(R.string.WITHUS_SAVE));
	}

	protected void onClickedFunction() {
		final String current = mCurrentPassword.getText().toString();
		final String newPassword = mNewPassword.getText().toString();
		final String confirm = mConfirmPassword.getText().toString();

		// Invalid input does nothing and shows no message: an empty current or new password, or a
		// confirmation that differs, returns silently. For example, new "abc" with confirm "abd"
		// sends no request.
		if (current.length() > 0 && newPassword.length() > 0 && newPassword.equals(confirm)) {
			showLoadingView();
			new WUAccountRequest().updatePassword(current, newPassword, new WUJSONRequestDelegate() {
				@Override
				public void onSuccess(JSONObject jsonResult) {
					hideLoadingView();
					mContentView.popPage();
				}
	
				@Override
				public void onFailure(JSONObject jsonResult, String message) {
                    // The loading view is hidden on both outcomes, and the page stays open only on
                    // failure so the user can retry.
                    WUNotification.showNotification( message, Gravity.TOP );
					hideLoadingView();
				}
			});
		}
	}
}
