package com.syverix.slimes.tstore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.syverix.slimes.update.Updater;

/**
 * Updates through the T store: opens this product's page in the T store client.
 */
public class TStoreUpdater extends Updater {

  private final Activity mActivity;
  private final String mProductId;

  /**
   * The page is named by the product id alone; the application id is not needed to open it.
   */
  public TStoreUpdater(Activity activity, String appId, String productId) {
    mActivity = activity;
    mProductId = productId;
  }

  /**
   * True once the store page is started, so the game can close for the update; false when no
   * T store client can open it.
   */
  @Override
  public boolean update() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(String.format("tstore://PRODUCT_VIEW/%s/0", mProductId)));

    try {
      mActivity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      return false;
    }

    return true;
  }

}
