/*
 * Reports the outcome of a UI flow, such as login, as success, failure or cancellation.
 */
package com.syverix.withus.internal;

public interface WUResultDelegate{
	void onSuccess();
	void onFailed();
	/**
	 * `showLoginView` calls this directly when no network is available.
	 */
	void onCanceled();
}
