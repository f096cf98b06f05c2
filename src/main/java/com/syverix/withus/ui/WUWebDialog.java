/*
 * Shows a bottom-aligned dialog with a web view that loads a path on the request server, a caption
 * that follows the page title, and a close button. One static reference tracks the showing dialog:
 * the constructor sets it, dismiss clears it, and open checks it before building another.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.internal.request.WUHttpUriRequest;

public class WUWebDialog extends Dialog implements android.view.View.OnClickListener {

    private final Context mContext;

    private final String mUrl;

    private TextView mCaption;

    private WebView mTermsView;

    private static WUWebDialog sInstance = null;

    public static void open(Context ctx, String url) {
        // A second open call from the same context while a dialog is showing does nothing, even
        // for a different url.
        if (sInstance == null || sInstance.mContext != ctx) {
            sInstance = new WUWebDialog(ctx, url);
            sInstance.show();
        }

    }

    private void initDialog() {
        // Set here as well as in open, so a dialog built directly also becomes the tracked
        // instance.
        sInstance = this;

        // Must run before setContentView, since Android rejects window feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wu_webview_dialog);

        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.wu_close).setOnClickListener(this);

        mCaption = (TextView) findViewById(R.id.wu_caption);

        mTermsView = (WebView) findViewById(R.id.wu_terms_view);

        // mUrl is appended to the server url as is, with no separator added.
        mTermsView.loadUrl(WUHttpUriRequest.getServerUrl() + mUrl);

        mTermsView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                mCaption.setText(title);
            }
        });
    }

    public WUWebDialog(Context ctx, String url) {
        super(ctx, R.style.TransDialog);

        mContext = ctx;

        mUrl = url;

        initDialog();
    }

    public void dismiss() {
        // Cleared first so a later open call builds a fresh dialog.
        sInstance = null;
        super.dismiss();
    }

    private void onClickedClose() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wu_close:
                onClickedClose();
                break;
        }

    }

}
