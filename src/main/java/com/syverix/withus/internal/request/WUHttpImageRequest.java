package com.syverix.withus.internal.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * WUDownloadRequest that decodes the downloaded bytes to a Bitmap whose corners are rounded by the
 * given number of pixels. The delegate may be null.
 */
public class WUHttpImageRequest extends WUDownloadRequest {
    private final WUImageRequestDelegate mDelegate;
    private final int mRound;

    public WUHttpImageRequest(String path, WUHttpArgumentList params,
                              WUImageRequestDelegate delegate, int round) {
        super(path, params);
        mDelegate = delegate;
        mRound = round;
    }

    /** Data that does not decode to an image goes to onFailure. */
    @Override
    protected void onSuccess(byte[] imageData) {
        // decodeByteArray returns null for data it cannot decode.
        Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (image == null) {
            onFailure("Unable to decode image");
            return;
        }
        onSuccess(roundCorners(image));
    }

    public void onSuccess(Bitmap image) {
        if (mDelegate != null) {
            mDelegate.onSuccess(image);
        }
    }

    @Override
    public void onFailure(String message) {
        if (mDelegate != null) {
            mDelegate.onFailure(message);
        }
    }

    /** Draws the rounded rectangle, then the image over it in SRC_IN mode. */
    private Bitmap roundCorners(Bitmap image) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
        // mRound is both the x and y radius in pixels; 0 gives square corners.
        canvas.drawRoundRect(new RectF(rect), mRound, mRound, paint);
        // SRC_IN keeps image pixels only where the rounded rectangle was drawn, so a corner pixel
        // such as (0, 0) keeps alpha 0.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, rect, rect, paint);
        return output;
    }
}
