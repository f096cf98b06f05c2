/*
 * Configures the main activity for the T store build as a full version that displays a legal
 * grade. It pairs a license checker and an updater that are given the same application and product
 * IDs.
 */
package com.syverix.slimes.tstore;

import android.os.Bundle;

import com.syverix.slimes.MainActivity;
import com.syverix.slimes.checker.MarketLicenseChecker;
import com.syverix.slimes.update.Updater;

public class SlimesTStoreActivity extends MainActivity {
  
  /**
   * Both IDs go unchanged to the checker and the updater, so editing one constant here changes
   * what both of them use.
   */
  public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
  public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";
  
  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
  }

  @Override
  protected MarketLicenseChecker getLicenseChecker() {
    return new TStoreLicenseChecker(this, APPLICATION_ID, PRODUCT_ID);
  }

  @Override
  protected Updater getUpdater() {
    return new TStoreUpdater(this, APPLICATION_ID, PRODUCT_ID);
  }

  @Override
  protected boolean isFullVersion() {
    return true;
  }

  @Override
  protected boolean isDisplayLegalGrade() {
    return true;
  }

  @Override
  protected String getWithusApplicationDistType() {
    return "TSTORE-UNLIMITED";
  }
  
}
