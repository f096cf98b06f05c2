/*
 * Profile settings page that lives inside a WUContentView. Each time it becomes active it fills
 * the name, email, introduction and photo from the local WUUser held by WUInternal. Its buttons do
 * one of three things: push a fresh editor page for one field onto mContentView, log out, or start
 * the photo flow. The photo flow goes out through mDashboard.startActivityForResult and comes back
 * through onActivityResult_2. A picked image (request 20) or a camera shot (21) is sent to a crop
 * activity (22), and the cropped bitmap is uploaded by WUAccountRequest.updatePhoto.
 * mCaptureImageUri carries the image location between those steps, and the auto-login box writes
 * straight through to the shared preference.
 */
package com.syverix.withus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.WUAccountRequest;
import com.syverix.withus.internal.WUInternal;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import java.io.File;

import org.json.JSONObject;

public class WUProfileEditPage extends WUPageView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    /**
     * Request codes passed to mDashboard.startActivityForResult and matched in onActivityResult_2,
     * giving 20, 21 and 22. They must stay distinct from each other. They must also differ from
     * any code the superclass claims, because super.onActivityResult_2 sees every result first.
     */
    public static final int ACTIVITY_RESULT_GET_MEDIA       = 20;
    public static final int ACTIVITY_RESULT_PICK_FROM_CAMERA= ACTIVITY_RESULT_GET_MEDIA + 1;
    public static final int ACTIVITY_RESULT_CROP_FROM_CAMERA= ACTIVITY_RESULT_GET_MEDIA + 2;

    
    private Bitmap mPhoto = null;
    private final InputMethodManager mImm;
    /**
     * Image location shared between steps of the photo flow. It is set to the camera output file
     * before a capture, or to the picked item's URI when the picker returns, and is then handed to
     * cropPhoto.
     */
    private Uri mCaptureImageUri;
    
    public WUProfileEditPage(Context context, WUContentView contentView) {
        // mDashboard is inherited from WUPageView and is read right after super, so the superclass
        // constructor must already have assigned it.
        super(context, context.getString(R.string.WITHUS_SETTINGS), contentView);
        addView(mDashboard.getLayoutInflater().inflate(R.layout.wu_profile_edit_page, null));
        mImm = (InputMethodManager)mDashboard.getSystemService(Context.INPUT_METHOD_SERVICE);

        // All eight buttons share this page as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.wu_button_photo).setOnClickListener(this);
        
        findViewById(R.id.wu_button_introduction).setOnClickListener(this);
        findViewById(R.id.wu_button_name).setOnClickListener(this);
        findViewById(R.id.wu_button_password).setOnClickListener(this);
        findViewById(R.id.wu_button_email).setOnClickListener(this);
        findViewById(R.id.wu_button_logout).setOnClickListener(this);

        findViewById(R.id.wu_button_facebook).setOnClickListener(this);
        findViewById(R.id.wu_button_twitter).setOnClickListener(this);
        
        
        CheckBox cbox = (CheckBox)findViewById(R.id.wu_button_autologin);
        cbox.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked, so restoring a saved true value fires
        // onCheckedChanged, which writes back the same value it just read.
        cbox.setChecked( WUInternal.instance().getPreference().isAutoLogin() );
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* WUPageView                                                                                 */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onActive() {
        super.onActive();
        
        // Reloads the fields on every activation, so values changed elsewhere since the last
        // activation are shown.
        updateProfile();
    }
    
    @Override
    public void onInactive() {
        super.onInactive();
    }
    
    private void updateProfile() {
        WUUser userInfo = WUInternal.instance().getLocalUser();
        
        TextView name = (TextView)findViewById(R.id.wu_name);
        name.setText(userInfo.getNickname());

        TextView email = (TextView)findViewById(R.id.wu_email);
        email.setText(userInfo.getEmail());

        TextView desc = (TextView)findViewById(R.id.wu_introduction);
        desc.setText(userInfo.getIntroduction());
        
        // The photo view is touched only when the user has a bitmap. A null photo leaves whatever
        // image the view already shows, either the layout default or an earlier photo.
        Bitmap photo = userInfo.getPhoto();
        if ( photo != null ) {
            ImageView photoView = (ImageView)findViewById(R.id.wu_photo);
            photoView.setImageBitmap(photo);
        }
    }

    /**
     * Asks a camera app to write the shot to a fixed file under the external storage Media/photo
     * directory, creating that directory first, so each capture overwrites the same file. The URI
     * is kept because the result for request 21 is cropped from this file, not from the returned
     * intent.
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        String path = Environment.getExternalStorageDirectory() + "/Media";
        File dir = new File(path + "/photo");
        if ( !dir.exists() ) {
            dir.mkdirs();
        }

        mCaptureImageUri = Uri.fromFile(new File(dir, "wu_profile_photo_temp.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureImageUri);
        intent.putExtra("return-data", true);
        
        mDashboard.startActivityForResult(intent, ACTIVITY_RESULT_PICK_FROM_CAMERA);
    }

    private void takePhotoFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        
        mDashboard.startActivityForResult(intent, ACTIVITY_RESULT_GET_MEDIA);
    }

    /**
     * Sends the image to an activity that answers the com.android.camera.action.CROP action. It
     * asks for a square 1:1 crop scaled to 128 x 128 pixels, returned inline as a bitmap in the
     * result extras. onActivityResult_2 reads that bitmap under request 22.
     */
    private void cropPhoto(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");

        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        
        mDashboard.startActivityForResult(intent, ACTIVITY_RESULT_CROP_FROM_CAMERA);
    }

    private void updatePhoto(final Bitmap image) {
        // The loading view covers the upload until one of the two callbacks hides it.
        showLoadingView();

        WUAccountRequest request = new WUAccountRequest();
        request.updatePhoto(image, new WUJSONRequestDelegate() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                hideLoadingView();
                ImageView photoView = (ImageView)findViewById(R.id.wu_photo);
                // Only after the server accepts the image does the photo view switch to it, so a
                // failed upload never shows the new picture.
                photoView.setImageBitmap(image);
            }
            
            @Override
            public void onFailure(JSONObject jsonResult, String errmsg) {
                hideLoadingView();
                // On failure this page is popped from mContentView rather than left open.
                mContentView.popPage();
            }
        });
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* internal function                                                                          */
    /* ------------------------------------------------------------------------------------------ */

    private void onClickedIntroduction() {
        // Each editor is created fresh on every click and pushed onto the same content view this
        // page lives in.
        WUIntroductionEditPage introduction = new WUIntroductionEditPage(getContext(), mContentView);
        mContentView.pushPage(introduction);
    }
    
    private void onClickedName() {
        WUNameEditPage name = new WUNameEditPage(getContext(), mContentView);
        mContentView.pushPage(name);
    }
    
    private void onClickedPassword() {
        WUPasswordEditPage password = new WUPasswordEditPage(getContext(), mContentView);
        mContentView.pushPage(password);
    }
    
    private void onClickedEmail() {
        WUEmailEditPage email = new WUEmailEditPage(getContext(), mContentView);
        mContentView.pushPage(email);
    }
    
    private void onClickedLogout() {
        // Logout and clearing of stored login info happen at once. The loading view then stays up
        // for 500 ms before it is hidden and the whole dashboard dialog closes.
        showLoadingView();

        WUInternal.instance().logOut();
        WUInternal.instance().clearLoginInfo();
        
        // new Handler() binds to the calling thread's looper, which is the UI thread for a click,
        // so the delayed runnable also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();

                WUDashboardDialog.close();
            }}, 500);
    }

    private void onClickedFacebook() {
        WUFacebookEditPage facebook = new WUFacebookEditPage(getContext(), mContentView);
        mContentView.pushPage(facebook);
    }
    
    private void onClickedTwitter() {
    }
    

    /* ------------------------------------------------------------------------------------------ */
    /* OnClickListener                                                                            */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
        case R.id.wu_button_photo:
            // The photo button opens the album picker, not the camera.
            takePhotoFromAlbum();
            break;
            
        case R.id.wu_button_introduction:
            onClickedIntroduction();
            break;
            
        case R.id.wu_button_name:
            onClickedName();
            break;
            
        case R.id.wu_button_password:
            onClickedPassword();
            break;
            
        case R.id.wu_button_email:
            onClickedEmail();
            break;
            
        case R.id.wu_button_logout:
            onClickedLogout();
            break;
            
        case R.id.wu_button_facebook:
            onClickedFacebook();
            break;
            
        case R.id.wu_button_twitter:
            onClickedTwitter();
            break;
            
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* OnCheckedChangeListener                                                                    */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the auto-login box is handled, and its new state is stored immediately.
        switch ( buttonView.getId() ) {
        case R.id.wu_button_autologin:
            WUInternal.instance().getPreference().setAutoLogin(isChecked);
            break;
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Activity result                                                                            */
    /* ------------------------------------------------------------------------------------------ */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // The superclass gets first pick of every result; if it reports the result as handled,
        // this page does nothing more.
        if ( super.onActivityResult_2(requestCode, resultCode, data) ) {
            return true;
        }

        // Request 20: the picker's URI replaces mCaptureImageUri and goes on to cropping. A
        // cancelled result still returns true, so the flow simply ends there.
        if ( ACTIVITY_RESULT_GET_MEDIA == requestCode ) {
            if ( Activity.RESULT_OK == resultCode ) {
                mCaptureImageUri = data.getData();
                cropPhoto(mCaptureImageUri);
            }
            return true;
        } else if ( ACTIVITY_RESULT_PICK_FROM_CAMERA == requestCode ) {
            // Request 21: the camera wrote to the file chosen in takePhotoFromCamera, so the
            // stored URI is cropped rather than anything in the intent.
            if ( Activity.RESULT_OK == resultCode ) {
                cropPhoto(mCaptureImageUri);
            }
            return true;
        } else if ( ACTIVITY_RESULT_CROP_FROM_CAMERA == requestCode ) {
            if ( Activity.RESULT_OK == resultCode ) {
                // Request 22: the cropped bitmap is taken from the "data" extra and uploaded.
                // Without an extras bundle nothing is uploaded.
                Bundle extra = data.getExtras();
                if ( extra != null ) {
                    Bitmap bitmap = (Bitmap)extra.getParcelable("data");
                    updatePhoto(bitmap);
                }
            }
            return true;
        }
        

        // Any other request code is left for other handlers.
        return false;
    }

}
