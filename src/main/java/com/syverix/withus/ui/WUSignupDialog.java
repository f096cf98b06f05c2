/*
 * Bottom-anchored sign-up dialog. The user enters an id and a password twice, must tick the agree
 * box before the create button appears, and can open terms or, in a Korean locale, privacy pages
 * in WUWebDialog. Creating validates the fields locally, shows WUProgressDialog, and after 500 ms
 * sends WUAccountRequest.signup. Success dismisses the dialog and calls WUInternal.onLoginSuccess;
 * failure shows the error and leaves the dialog open. The static sInstance keeps track of the open
 * dialog, and the optional delegate hears only about cancelling.
 */
package com.syverix.withus.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.facebook.android.R;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.WUResultDelegate;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.util.Locale;

import org.json.JSONObject;

public class WUSignupDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private final WUResultDelegate mDelegate;

    private static WUSignupDialog sInstance  = null;
    
    /**
     * If a signup dialog is already open for the same context, this call is ignored.
     */
    public static void open(Context context) {
        // Contexts are compared by reference. For a different context a new dialog is shown and
        // replaces sInstance, while the earlier dialog is not dismissed here.
        if ( sInstance == null || sInstance.mContext != context ) {
            sInstance = new WUSignupDialog(context);
            sInstance.show();
        }
    }
    
    public static void open(Context context, WUResultDelegate delegate) {
        if ( sInstance == null || sInstance.mContext != context ) {
            sInstance = new WUSignupDialog(context, delegate);
            sInstance.show();
        }
    }
    
    public boolean isKoreanLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Only the language code of the default locale is compared, so any Korean region variant
        // counts as Korean.
        return language.equals(Locale.KOREAN.toString());
    }

    /**
     * Both constructors call this, so even a dialog built directly rather than through open
     * registers itself in sInstance. requestWindowFeature has to precede setContentView.
     */
    private void initDialog() {
        sInstance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wu_signup_dialog);
        
        Window window = getWindow();
        // Gravity.BOTTOM on the dialog window pins it to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        
        findViewById(R.id.wu_close).setOnClickListener(this);
        findViewById(R.id.wu_terms).setOnClickListener(this);
        
        // 국문만
        if ( isKoreanLanguage() ) {
            findViewById(R.id.wu_privacy).setOnClickListener(this);
        } else {
            // Outside Korean the privacy button is removed, and the terms button gets the
            // single-button background so it is styled as a standalone button.
            findViewById(R.id.wu_privacy).setVisibility(View.GONE);
            findViewById(R.id.wu_terms).setBackgroundResource(R.drawable.wu_button_single);
        }
        
        findViewById(R.id.wu_create).setOnClickListener(this);
        // The create button starts hidden, and onCheckedChanged shows it only while the agree box
        // is checked, so signing up requires agreeing first.
        findViewById(R.id.wu_create).setVisibility(View.GONE);
        
        ((CheckBox)findViewById(R.id.wu_agree)).setOnCheckedChangeListener(this);
    }

    public WUSignupDialog(Context context) {
        super(context, R.style.TransDialog);
        mContext = context;
        mDelegate = null;
        initDialog();
    }
    
    public WUSignupDialog(Context context, WUResultDelegate delegate) {
        super(context, R.style.TransDialog);
        mContext = context;
        mDelegate = delegate;
        initDialog();
    }

    @Override
    public void dismiss() {
        // Clearing sInstance before the real dismiss lets open create a fresh dialog afterwards,
        // even for the same context.
        sInstance = null;
        super.dismiss();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* internal function                                                                          */
    /* ------------------------------------------------------------------------------------------ */
    private void onClickedClose() {
        dismiss();
        
        // With the one-argument constructor the delegate is null, so closing only dismisses the
        // dialog.
        if ( mDelegate != null ) {
            mDelegate.onCanceled();
        }
    }

    /**
     * Picks the Korean terms file when the default language is Korean and the general file
     * otherwise, then hands the relative path to WUWebDialog.open.
     */
    private void onClickedTerms() {
        String fileurl;
        String language = Locale.getDefault().getLanguage();
        if ( language.equals(Locale.KOREAN.toString()) ) {
            fileurl = "/terms/terms_kr.html";
        } else {
            fileurl = "/terms/terms.html";
        }

        WUWebDialog.open(getContext(), fileurl);
    }

    /**
     * The privacy listener is attached only for Korean at construction, yet the language is read
     * again here at click time.
     */
    private void onClickedPrivacy() {
        String fileurl;
        String language = Locale.getDefault().getLanguage();
        if ( language.equals(Locale.KOREAN.toString()) ) {
            fileurl = "/terms/privacy_kr.html";
        } else {
            fileurl = "/terms/privacy.html";
        }
        
        WUWebDialog.open(getContext(), fileurl);
    }

    private void onClickedCreate() {
        // Text is read exactly as typed, without trimming, so a field holding only spaces passes
        // the empty check.
        final String id =  ((EditText)findViewById(R.id.wu_id)).getText().toString();
        final String password =  ((EditText)findViewById(R.id.wu_password)).getText().toString();
        final String confirm =  ((EditText)findViewById(R.id.wu_confirm)).getText().toString();

        // Any empty field stops the flow with a notification before passwords are compared, and
        // nothing is sent.
        if ( ( id.length() == 0) || (password.length() == 0) || (confirm.length() == 0) ) {
            WUNotification.showNotification(R.string.WITHUS_EMPTY_FIELD, Gravity.TOP);
            return;
        }
        
        if ( !password.equals(confirm) ) {
            WUNotification.showNotification(R.string.WITHUS_NOT_EQUAL_PASSWORD, Gravity.TOP);
            return;
        }

        // The progress dialog appears at once. The request starts 500 ms later on this thread's
        // Handler, using the final strings captured above, so edits made meanwhile are not sent.
        WUProgressDialog.showProgress(getContext());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WUAccountRequest request = new WUAccountRequest();
                request.signup(WUSignupDialog.this.getContext(), id, password, confirm, new WUJSONRequestDelegate() {
                    @Override
                    public void onSuccess(JSONObject jsonResult) {
                        // The welcome text is formatted with the entered id. Dismissing this
                        // dialog clears sInstance before WUInternal.onLoginSuccess runs.
                        WUNotification.showNotification(String.format(WUSignupDialog.this.getContext().getString(R.string.WITHUS_WELCOME_SIGNUP), id), Gravity.TOP);
                        WUProgressDialog.hideProgress();
                        WUSignupDialog.this.dismiss();
                        WUInternal.instance().onLoginSuccess();
                    }
                    
                    @Override
                    public void onFailure(JSONObject jsonResult, String errmsg) {
                        // Only the error is shown and the progress hidden, so the dialog and its
                        // fields stay open for another try.
                        WUNotification.showNotification(errmsg, Gravity.TOP);
                        WUProgressDialog.hideProgress();
                    }
                });
                
            }}, 500);
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* OnClickListener                                                                            */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
        case R.id.wu_close:
            onClickedClose();
            break;
            
        case R.id.wu_terms:
            onClickedTerms();
            break;
            
        case R.id.wu_privacy:
            onClickedPrivacy();
            break;
            
        case R.id.wu_create:
            onClickedCreate();
            break;
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* OnCheckedChangeListener                                                                    */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch ( buttonView.getId() ) {
        case R.id.wu_agree:
            // Unchecking the box hides create again without clearing the fields.
            findViewById(R.id.wu_create).setVisibility(isChecked? View.VISIBLE : View.GONE);
            break;
        }
    }
}
