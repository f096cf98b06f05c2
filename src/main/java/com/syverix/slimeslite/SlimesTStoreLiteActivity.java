/*
 * Configures the shared main activity for the lite build. The TStore license checker and updater
 * are built from the lite application and product ids. The full-version inducer is built from the
 * separate full-version ids. The overrides also turn on the legal-grade display and tag the
 * distribution type as "TSTORE-LITE".
 */
package com.syverix.slimeslite;

import android.os.Bundle;

import com.syverix.slimes.Inducer;
import com.syverix.slimes.MainActivity;
import com.syverix.slimes.checker.MarketLicenseChecker;
import com.syverix.slimes.tstore.TStoreLicenseChecker;
import com.syverix.slimes.tstore.TStoreUpdater;
import com.syverix.slimes.tstore.lite.TStoreInducer;
import com.syverix.slimes.update.Updater;

public class SlimesTStoreLiteActivity extends MainActivity {
	
	public static final String PRODUCT_ID = "YOUR_TSTORE_PRODUCT_ID";
	public static final String APPLICATION_ID = "YOUR_TSTORE_APPLICATION_ID"; 
	
	public static final String PRODUCT_FULL_VERSION_ID = "YOUR_TSTORE_FULL_PRODUCT_ID";
	public static final String APPLICATION_FULL_VERSION_ID = "YOUR_TSTORE_FULL_APPLICATION_ID"; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected MarketLicenseChecker getLicenseChecker() {
    	return new TStoreLicenseChecker(this, APPLICATION_ID, PRODUCT_ID);
    }
    
    @Override
    protected Updater getUpdater() {
    	return new TStoreUpdater(this, APPLICATION_ID, PRODUCT_ID);
    }

	/**
	 * Returning false marks this build as the lite one for the shared activity logic.
	 */
	@Override
	protected boolean isFullVersion() {
		return false;
	}
	
	@Override
	protected boolean isDisplayLegalGrade() {
		return true;
	}
	
	@Override
	protected String getWithusApplicationDistType() {
		return "TSTORE-LITE";
	}

	/**
	 * Uses the full-version ids rather than the lite ids given to the checker and updater.
	 */
	@Override
	protected Inducer getFullVersionInducer() {
		return new TStoreInducer(this, APPLICATION_FULL_VERSION_ID, PRODUCT_FULL_VERSION_ID);
	}
}
