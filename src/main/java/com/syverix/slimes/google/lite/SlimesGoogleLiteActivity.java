/*
 * Configures the main activity for the lite Google build: no license checker, no updater, not a
 * full version, and a fixed distribution tag. Its full-version inducer is a GoogleInducer built on
 * this activity.
 */
package com.syverix.slimes.google.lite;

import android.os.Bundle;

import com.syverix.slimes.Inducer;
import com.syverix.slimes.MainActivity;
import com.syverix.slimes.checker.MarketLicenseChecker;
import com.syverix.slimes.update.Updater;

public class SlimesGoogleLiteActivity extends MainActivity {
  
  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
  }

  @Override
  protected MarketLicenseChecker getLicenseChecker() {
    return null;
  }

  @Override
  protected Updater getUpdater() {
    return null;
  }

  @Override
  protected boolean isFullVersion() {
    return false;
  }

  @Override
  protected String getWithusApplicationDistType() {
    return "GOOGLE-LITE";
  }

  @Override
  protected Inducer getFullVersionInducer() {
    // Passing this activity lets the inducer start the market intent and then finish this screen.
    return new GoogleInducer(this);
  }
  
}
