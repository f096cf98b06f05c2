package com.syverix.slimes.checker;

import android.content.Context;
import android.content.pm.PackageManager;

import com.syverix.withus.internal.WUApplicationRequest;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the WITHUS server for the newest version of this application and compares it with the
 * package's versionName.
 */
public class VersionChecker
{
	public interface Delegate
	{
		void onSuccess();
		void onFailure(String message);
		void onUpdate();
	}
	
	private final Context mContext;
	private WUJSONRequest mRequest;
	private boolean mCanceled = false;
	
	public VersionChecker(Context context)
	{
		mContext = context;
	}
	
	public void check(final Delegate delegate)
	{
		// Cleared so a check started after cancel() reports again.
		mCanceled = false;
		mRequest = new WUApplicationRequest().version( new WUJSONRequestDelegate()
		{
			@Override
			public void onSuccess(JSONObject json)
			{
				// An answer that arrives after cancel() is dropped.
				if( mCanceled )
					return;
				
				String latest;
				try {
					latest = json.getString("version");
				} catch (JSONException e) {
					delegate.onFailure( e.getMessage() );
					return;
				}
				
				// Only a strictly newer server version asks for an update: "1.10" against "1.9"
				// compares 10 with 9 and updates, while "1.2" against "1.2.0" is equal and
				// succeeds.
				if( compareVersions( latest, getPackageVersion() ) > 0 )
					delegate.onUpdate();
				else
					delegate.onSuccess();
			}
			
			@Override
			public void onFailure(JSONObject json, String cause)
			{
				if( !mCanceled )
					delegate.onFailure( cause );
			}
		});
	}
	
	/**
	 * Aborts the request; the delegate hears nothing more from this check.
	 */
	public void cancel()
	{
		mCanceled = true;
		
		if( mRequest != null )
			mRequest.abort();
	}
	
	/**
	 * The same value MainActivity reports to WITHUS: versionName, or "1.0" if it is unknown.
	 */
	private String getPackageVersion()
	{
		String version = null;
		
		try {
			version = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		
		return version != null ? version : "1.0";
	}
	
	/**
	 * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0.
	 */
	private static int compareVersions(String a, String b)
	{
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		
		// Runs to the longer list, so "2" against "2.0.1" compares 2/2, 0/0 and 0/1.
		for( int i = 0; i < Math.max( pa.length, pb.length ); i++ )
		{
			int diff = Long.compare( part( pa, i ), part( pb, i ) );
			if( diff != 0 )
				return diff;
		}
		
		return 0;
	}
	
	private static long part(String[] parts, int i)
	{
		if( i >= parts.length )
			return 0;
		
		try {
			// A part like "3b", or the single empty part from an empty string, counts as 0.
			return Long.parseLong( parts[i].trim() );
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
