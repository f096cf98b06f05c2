/*
 * Concrete request type that only passes its constructors on to WUJSONRequest.
 */
package com.syverix.withus.internal.request;

public class WUHttpRequest extends WUJSONRequest {
    public WUHttpRequest() {
        super();
    }

    public WUHttpRequest(String method, String path, WUHttpArgumentList arguments) {
        super(method, path, arguments);
    }
}
