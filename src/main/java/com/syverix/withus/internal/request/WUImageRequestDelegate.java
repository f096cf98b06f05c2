/*
 * Callback for image requests: it gets a Bitmap on success or error text on failure.
 */
package com.syverix.withus.internal.request;

import android.graphics.Bitmap;

public interface WUImageRequestDelegate {
    public void onSuccess(Bitmap image);
    public void onFailure(String error);
}
