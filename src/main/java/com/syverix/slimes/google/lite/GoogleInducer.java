/*
 * Sends the user to the market details page for a fixed package and then closes the current
 * activity. SlimesGoogleLiteActivity hands this out as its full-version inducer.
 */
package com.syverix.slimes.google.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syverix.slimes.Inducer;

public class GoogleInducer extends Inducer {
  
  private final Activity mActivity;
  
  public GoogleInducer(Activity activity) {
    mActivity = activity;
  }

  @Override
  public boolean induce() {
    String packageName = "com.syverix.slimes.google";
    
    String link = String.format("market://details?id=%s", packageName);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(link));
    
    // startActivity throws if no app handles the market scheme, and finish() then never runs.
    mActivity.startActivity(intent);
    mActivity.finish();
    
    return true;
  }

}
