/*
 * Builds image requests under `/photo/` and sends them through the shared `WUInternal` client: by
 * file name, by user, or by numeric user id. The user variant also stores the downloaded bitmap on
 * that user. All three pass `mPhotoRound` on to `WUHttpImageRequest`.
 */
package com.syverix.withus.internal;

import android.graphics.Bitmap;

import com.syverix.withus.WUUser;
import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUHttpImageRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;

public class WUPhotoRequest {
	/**
	 * Passed unchanged to every image request built here.
	 */
	private final int mPhotoRound = 7;
	
	public void download(String fileName, WUImageRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		String downloadUri = String.format("/photo/%s", fileName);
		WUHttpImageRequest imageRequest = new WUHttpImageRequest(downloadUri, argList, delegate, mPhotoRound);
		WUInternal.instance().makeRequest(imageRequest);
		
	}
	
	public void download(final WUUser user, WUImageRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		
		// An empty filename sends no request and never calls the delegate; `tryLogIn` closes the
		// login dialog itself in that case.
		if (user.getPhotoFilename().length() > 0){
			String downloadUri = String.format("/photo/%s", user.getPhotoFilename());
			WUHttpImageRequest imageRequest = new WUHttpImageRequest(downloadUri, argList, delegate, mPhotoRound) {
				@Override
				public void onSuccess(Bitmap image) {
					// The photo is set on the user before the delegate runs, so the delegate
					// already sees it.
					user.setPhoto(image);
					
					super.onSuccess(image);
				}
			};
			
			WUInternal.instance().makeRequest(imageRequest);
		}
	}
	
	public void download(int userId, WUImageRequestDelegate delegate){
		WUHttpArgumentList argList = new WUHttpArgumentList();
		// For example, a userId of 42 requests `/photo/user_photo_42.jpg`.
		String downloadUri = String.format("/photo/user_photo_%d.jpg", userId);
		WUHttpImageRequest imageRequest = new WUHttpImageRequest(downloadUri, argList, delegate, mPhotoRound);
		WUInternal.instance().makeRequest(imageRequest);
	}
}
