// Stand-in for the Facebook SDK (com.facebook.android), which cannot be had here.
// Runs a Facebook.request on its own thread and reports the answer through a RequestListener.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread("facebook-request") {
			public void run() {
				// Calls only onComplete; the SDK also reports I/O errors.
				listener.onComplete(mFacebook.request(graphPath), null);
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onFacebookError(FacebookError e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onIOException(IOException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
