package com.syverix.slimes.tstore.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syverix.slimes.Inducer;

/**
 * Sends the user from the lite build to the T store page of the full build.
 */
public class TStoreInducer extends Inducer {

  private final Activity mActivity;
  private final String mProductId;

  /**
   * Takes the full version's ids; its page is named by the product id alone.
   */
  public TStoreInducer(Activity activity, String appId, String productId) {
    mActivity = activity;
    mProductId = productId;
  }

  @Override
  public boolean induce() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(String.format("tstore://PRODUCT_VIEW/%s/0", mProductId)));

    mActivity.startActivity(intent);

    return true;
  }

}
