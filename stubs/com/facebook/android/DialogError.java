// Stand-in for the Facebook SDK (com.facebook.android), which cannot be had here.
// The error of a sign-in dialog, handed to Facebook.DialogListener.onError.
package com.facebook.android;

public class DialogError extends Exception {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
