/*
 * Full-version activity: matches are registered as unlimited, there is no license checker (so the
 * package check succeeds at once), no updater (so confirming an update does nothing), and the
 * WithUs distribution type is "UNLIMITED".
 */
package com.syverix.slimes;

import android.os.Bundle;

import com.syverix.slimes.checker.MarketLicenseChecker;
import com.syverix.slimes.update.Updater;

public class SlimesActivity extends MainActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate( savedInstanceState );
	}

	@Override
	protected boolean isFullVersion()
	{
		return true;
	}
	
	@Override
	protected MarketLicenseChecker getLicenseChecker()
	{
		return null;
	}
	
	@Override
	protected Updater getUpdater()
	{
		return null;
	}

	@Override
	protected String getWithusApplicationDistType()
	{
		return "UNLIMITED";
	}
}
