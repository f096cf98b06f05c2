/*
 * Immutable holder for the application id, app version and distribution type passed to
 * WithUs.initialize.
 */
package com.syverix.withus;

public class WUConnectionInfo {
	public final String mAppId;
	public final String mAppVersion;
	public final String mAppDistType;
	public WUConnectionInfo(String applicationId, String appVersion, String appDistType) {
		mAppId = applicationId;
		mAppVersion = appVersion;
		mAppDistType = appDistType;
	}
}
