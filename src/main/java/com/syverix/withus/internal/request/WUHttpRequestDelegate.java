/*
 * Callback that receives a status code and a response string.
 */
package com.syverix.withus.internal.request;

public interface WUHttpRequestDelegate {
    public void onResponse(int status, String response);
}
