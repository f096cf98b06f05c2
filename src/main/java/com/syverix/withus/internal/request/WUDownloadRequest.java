/*
 * Adapts the generic response callback for GET downloads: a 2xx status with a body goes to
 * onSuccess as raw bytes, and anything else goes to onFailure as text.
 */
package com.syverix.withus.internal.request;

/** WUHttpUriRequest subclass for making simple GET requests to a URI */
public abstract class WUDownloadRequest extends WUHttpUriRequest {

    public WUDownloadRequest() {
        super();
    }

    public WUDownloadRequest(String path, WUHttpArgumentList params) {
        super("GET", path, params);
    }

    /**
     * Does nothing by default; subclasses override it to learn of failures.
     */
    public void onFailure(String message) { }

    @Override
    public void onResponse(int responseCode, byte[] responseBody) {
        // Decoded with the platform default charset; a null body gives an empty message.
        String errorMessage = responseBody != null ? new String(responseBody) : "";
        // For example, 404 with body "Not found" calls onFailure("Not found"), and code 0 from a
        // failed exec passes that error text on.
        if (200 <= responseCode && responseCode < 300 && responseBody != null) {
            onSuccess(responseBody);
        } else {
            onFailure(errorMessage);
        }
    }

    protected abstract void onSuccess(byte[] imageData);
}
