/*
 * Edits the local player's introduction text. The field is filled from the local user when the
 * page is built, and activation puts a Save label on the container's right button.
 * onClickedFunction sends the field's current text with WUAccountRequest.updateIntroduction and
 * shows the loading view meanwhile. Success closes the page; failure shows the server's message as
 * a notification at the top.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONObject;

public class WUIntroductionEditPage extends WUPageView {

	private final WUUser mUserInfo;
	private final EditText mIntroduction;

	public WUIntroductionEditPage(Context context, WUContentView contentView) {
		super(context, context.getString(R.string.WITHUS_INTRODUCTION), contentView);

		addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_introduction_edit_page, null));

		mUserInfo = WUInternal.instance().getLocalUser();

		mIntroduction = (EditText)findViewById(R.id.wu_introduction);
		// Filled once at construction, so edits made elsewhere after that are not reflected.
		mIntroduction.setText(mUserInfo.getIntroduction());
	}

	@Override
	public void onActive() {
		super.onActive();

		// Called on each activation, so the Save label comes back whenever the page returns to the
		// top.
		mContentView.enableRightButton(mDashboard.getString(R.string.WITHUS_SAVE));
	}

	@Override
	public void onInactive() {
		super.onInactive();
	}

	@Override
	protected void onClickedFunction() {
		// The text is read when the click happens, so the latest edit is what gets sent.
		final String introduction = mIntroduction.getText().toString();

		showLoadingView();

		new WUAccountRequest().updateIntroduction(introduction, new WUJSONRequestDelegate() {

			@Override
			public void onSuccess(JSONObject jsonResult) {
				// Success closes the page; the text just saved is not written into mUserInfo here.
				hideLoadingView();

				mContentView.popPage();
			}

			@Override
			public void onFailure(JSONObject jsonResult, String message) {
				hideLoadingView();

				// The page stays open with the edited text kept, so the user can try again.
				WUNotification.showNotification(message, Gravity.TOP);
			}
		});
	}

}
