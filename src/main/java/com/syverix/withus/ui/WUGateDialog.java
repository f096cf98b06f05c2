/*
 * A dialog anchored to the bottom of the screen with close, login and signup buttons. The static
 * sInstance keeps at most one open dialog per context: open builds one only when none exists or
 * the context differs. Closing the dialog reports a cancel. Login and signup instead pass on the
 * result of the next dialog; if that one is cancelled, they report the cancel and show the gate
 * again through WUInternal.showGateDialog.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.facebook.android.R;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUResultDelegate;

public class WUGateDialog extends Dialog implements View.OnClickListener {

	/**
	 * The dialog now showing, or null after dismiss. initDialog sets it, and dismiss clears it.
	 */
	private static WUGateDialog sInstance = null;

	private final Context mContext;
	private final WUResultDelegate mDelegate;
	/**
	 * Starts true, so any dismiss not preceded by a login or signup click counts as a cancel.
	 */
	private boolean mCanceled = true;

	public static void open(Context context) {
		// With the same context this is a no-op while a dialog is showing, and the delegate of a
		// second call is dropped.
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new WUGateDialog(context);
			sInstance.show();
		}
	}

	public static void open(Context context, final WUResultDelegate delegate) {
		if (sInstance == null || sInstance.mContext != context) {
			sInstance = new WUGateDialog(context, delegate);
			sInstance.show();
		}
	}

	public WUGateDialog(Context context) {
		super(context, R.style.TransDialog);
		mContext = context;
		mDelegate = null;

		initDialog();
	}

	public WUGateDialog(Context context, final WUResultDelegate delegate) {
		super(context, R.style.TransDialog);
		mContext = context;
		mDelegate = delegate;

		initDialog();
	}

	private void initDialog() {
		// Set here as well as in open, so a dialog built directly with new also becomes the
		// tracked instance.
		sInstance = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wu_gate_dialog);

		getWindow().setGravity(Gravity.BOTTOM);

		findViewById(R.id.wu_close).setOnClickListener(this);
		findViewById(R.id.wu_login).setOnClickListener(this);
		findViewById(R.id.wu_signup).setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Cleared before the delegate runs, so a delegate that reopens the gate gets a new dialog.
		sInstance = null;

		if (mCanceled && mDelegate != null)
			mDelegate.onCanceled();
	}

	private void onClickedClose() {
		dismiss();
	}

	private void onClickedLoginButton() {
		// Cleared, so the delegate gets its one result from the login dialog, not a cancel on dismiss.
		mCanceled = false;
		dismiss();

		// The dialog is already dismissed, but its context is still valid for opening the login
		// dialog.
		WULoginDialog.open(getContext(), new WUResultDelegate() {
			@Override
			public void onSuccess() {
				if (mDelegate != null)
					mDelegate.onSuccess();
			}

			@Override
			public void onFailed() {
				if (mDelegate != null)
					mDelegate.onFailed();
			}

			@Override
			public void onCanceled() {
				if (mDelegate != null)
					mDelegate.onCanceled();

				// After the cancel is reported, the gate is shown again so the user is back at the
				// login/signup choice.
				WUInternal.instance().showGateDialog();
			}
		});
	}

	private void onClickedSignupButton() {
		// Cleared, so the delegate gets its one result from the signup dialog, not a cancel on dismiss.
		mCanceled = false;
		dismiss();

		WUInternal.instance().signup(new WUResultDelegate() {
			@Override
			public void onSuccess() {
				if (mDelegate != null)
					mDelegate.onSuccess();
			}

			@Override
			public void onFailed() {
				if (mDelegate != null)
					mDelegate.onFailed();
			}

			@Override
			public void onCanceled() {
				if (mDelegate != null)
					mDelegate.onCanceled();

				// The gate comes back after a cancelled signup, as after a cancelled login.
				WUInternal.instance().showGateDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wu_close:
				onClickedClose();
				break;

			case R.id.wu_login:
				onClickedLoginButton();
				break;

			case R.id.wu_signup:
				onClickedSignupButton();
				break;

			default:
				break;
		}
	}

}
