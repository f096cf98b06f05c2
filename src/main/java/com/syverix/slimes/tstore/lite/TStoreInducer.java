package com.syverix.slimes.tstore.lite;

import android.app.Activity;

import com.syverix.slimes.Inducer;
import com.syverix.slimes.tstore.TStoreUpdater;

/**
 * Sends the user from the lite build to the T store page of the full build.
 */
public class TStoreInducer extends Inducer {

  private final TStoreUpdater mFullVersionPage;

  /**
   * Takes the full version's ids; its page opens as the T store updater opens a product's page.
   */
  public TStoreInducer(Activity activity, String appId, String productId) {
    mFullVersionPage = new TStoreUpdater(activity, appId, productId);
  }

  @Override
  public boolean induce() {
    // The result of update() is ignored: induce() returns true even when no T store client opened
    // the page.
    mFullVersionPage.update();

    return true;
  }

}
