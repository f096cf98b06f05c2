// Stand-in for the Facebook SDK (com.facebook.android), which cannot be had here.
// The error a Graph answer carries; Util.parseJson raises it.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
