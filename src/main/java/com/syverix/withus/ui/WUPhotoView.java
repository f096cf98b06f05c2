/*
 * ImageView that downloads an image from a URL through WUPhotoRequest and displays the bitmap when
 * the download succeeds. A failed download leaves whatever image was already shown.
 */
package com.syverix.withus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syverix.withus.internal.WUPhotoRequest;
import com.syverix.withus.internal.request.WUImageRequestDelegate;

public class WUPhotoView extends ImageView {
	private ProgressBar	mProgress;

	/**
	 * These constructors match ImageView's, so the view can be built in code or inflated from XML,
	 * with or without a default style.
	 */
	public WUPhotoView(Context context) { super(context); }
	public WUPhotoView(Context context, AttributeSet attrs) { super(context, attrs); }
	public WUPhotoView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setPhotoUrl(final String photoUrl) {
		new WUPhotoRequest().download(photoUrl, new WUImageRequestDelegate() {
			@Override
			public void onSuccess(Bitmap image) {
				setImageBitmap(image);
			}

			@Override
			public void onFailure(String message) {
			}
		});
	}
	
	@Override
	public boolean isInEditMode() { return true; }
}
