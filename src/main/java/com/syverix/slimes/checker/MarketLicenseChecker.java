package com.syverix.slimes.checker;

import android.content.Context;

/**
 * Base of the store licence checks. A subclass starts its check in check(), after the base has
 * recorded the delegate, and reports the result through onSuccess or onFailure.
 */
public abstract class MarketLicenseChecker
{
	public interface Delegate
	{
		void onSuccess();
		void onFailure(String message);
	}
	
	private final Context mContext;
	private Delegate mDelegate;
	
	public MarketLicenseChecker(Context context)
	{
		mContext = context;
	}
	
	protected Context getContext()
	{
		return mContext;
	}
	
	/**
	 * Records the delegate. False means no check can start, because there is no delegate to
	 * report to.
	 */
	public boolean check(Delegate d)
	{
		// A null delegate also replaces the earlier one, so results still arriving from a previous
		// check are dropped.
		mDelegate = d;
		return d != null;
	}
	
	protected void onSuccess()
	{
		// With no delegate recorded, a result is dropped.
		if( mDelegate != null )
			mDelegate.onSuccess();
	}
	
	protected void onFailure(String message)
	{
		if( mDelegate != null )
			mDelegate.onFailure( message );
	}
}
