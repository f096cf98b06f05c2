/*
 * Base class for one API request. It holds the HTTP method, path and arguments, builds an Apache
 * request from them, and runs it with retries in exec, saving the status code and body in fields.
 * exec runs on a pool thread. Then onResponse() runs on the handler's thread and passes the saved
 * result once to the subclass's onResponse(int, byte[]). The server URL is static and shared by
 * every request. abort and postTimeoutCleanup can cancel a running exec from another thread.
 */
package com.syverix.withus.internal.request;

import com.syverix.withus.internal.WUInternal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/** Baseclass for the WUHttpRequest family */
public abstract class WUHttpUriRequest {
    /**
     * In milliseconds: 20 * 1000 = 20000 ms, which is 20 seconds.
     */
    public static long DEFAULT_TIMEOUT = 20 * 1000;
    /**
     * exec makes one attempt plus up to two retries, so three attempts in all.
     */
    private static int DEFAULT_RETRIES = 2;
    /**
     * Shared by all requests; it must be set before any request builds its URL.
     */
    private static String sServerURL = null;
    
    private String mMethod;
    private String mPath;

    private HttpUriRequest mRequest = null;
    private HttpResponse mResponse;

    private WUHttpArgumentList mArguments = null;
    private String mCurrentURL = null;
    private Future<?> mFuture = null;
    private int mRetriesLeft = 0;

    private byte[] mResponseBody = null;
    private String mResponseEncoding = null;
    private String mResponseType = null;
    private int mResponseCode = 0;

    private boolean mResponded = false;

    public static void setServerUrl(String server) {
        sServerURL = server;
    }

    public static String getServerUrl() {
        return sServerURL;
    }

    public WUHttpUriRequest() {
        // A POST with an empty path, so the URL is the server URL alone; arguments stay null until
        // setArguments is called.
        this("POST", "");
    }

    public WUHttpUriRequest(String method, String path) {
        mMethod = method;
        mPath = path;
    }

    public WUHttpUriRequest(String method, String path, WUHttpArgumentList arguments) {
        mMethod = method;
        mPath = path;
        setArguments(arguments);
    }

    public void setFuture(Future<?> f) {
        mFuture = f;
    }
    public Future<?> getFuture() {
        return mFuture;
    }

    public String getMethod() {
        return mMethod;
    }

    public final void setArguments(WUHttpArgumentList arguments) {
        mArguments = arguments;
    }

    public String getUrl() {
        // Plain concatenation: server "S" with path "/v1/items" gives "S/v1/items".
        return sServerURL + mPath;
    }

    /**
     * GET and DELETE put the arguments in the query string, while POST and PUT send them as a
     * UTF-8 form body. The method name must match exactly, so "get" throws. Arguments must be set
     * first, because both branches read mArguments.
     */
    protected HttpUriRequest makeRequest() {
        HttpUriRequest request;
        if (mMethod.equals("GET") || mMethod.equals("DELETE")) {
            String url = getUrl();
            String argumentsString = mArguments.getArgumentsString();
            if (argumentsString != null) {
                url += "?" + argumentsString;
            }

            if (mMethod.equals("GET")) {
                request = new HttpGet(url);
            } else {
                request = new HttpDelete(url);
            }
        } else if (mMethod.equals("POST") || mMethod.equals("PUT")) {
            HttpEntityEnclosingRequestBase r;
            if (mMethod.equals("POST")) {
                r = new HttpPost(getUrl());
            } else {
                r = new HttpPut(getUrl());
            }
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mArguments.getArguments(),
                                                                       "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded");
                r.setEntity(entity);
            } catch(UnsupportedEncodingException e) {
                System.err.println("Unable to encode request");
                e.printStackTrace(System.err);
            }
            request = r;
        } else {
            // This is thrown from makeRequest, which exec calls before its retry loop, so it is
            // not retried.
            throw new RuntimeException("Unsupported HTTP method: " + mMethod);
        }
        return request;
    }

    /**
     * Subclasses may override this to change how many retries are made.
     */
    public int getNumRetries() {
        return DEFAULT_RETRIES;
    }

    protected String getResponseEncoding() {
        return mResponseEncoding;
    }

    protected String getResponseType() {
        return mResponseType;
    }

    public HttpResponse getResponse() {
        return mResponse;
    }

    /** Execute this request, retrying on failure up to getNumRetries() times */
    public final void exec(boolean offline) {
        // The request is built once and reused for every retry. Resetting the fields lets the same
        // object be run again from a clean state.
        mRequest = makeRequest();
        mRetriesLeft = getNumRetries();
        mResponseBody = null;
        mResponseCode = 0;
        mResponse = null;

        // mResponseBody is non-null once the handler has run or a final failure has been recorded.
        // Only the continue statement starts another pass.
        while (mResponseBody == null) {
            try {
                if (offline) {
                    // Simulate a failure without retries when offline.
                    mRetriesLeft = 0;
                    throw new Exception("Forced failure");
                } else {
                    AbstractHttpClient client = WUInternal.instance().getHttpClient();
                    // A new context for each attempt records the request actually sent and its
                    // target host, including any redirect. The handler reads these to build
                    // mCurrentURL.
                    final HttpContext context = new BasicHttpContext();
                    ResponseHandler<Object> handler = new ResponseHandler<Object>() {
                        public Object handleResponse(HttpResponse response)
                            throws ClientProtocolException, IOException {

                            HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute(
                                    ExecutionContext.HTTP_REQUEST);
                            HttpHost currentHost = (HttpHost) context.getAttribute(
                                    ExecutionContext.HTTP_TARGET_HOST);
                            HttpEntity entity = response.getEntity();

                            mCurrentURL = currentHost.toURI() + currentReq.getURI();
                            // An empty array is set first, so a response with no entity still
                            // counts as received and ends the loop.
                            mResponseBody = new byte[0];
                            mResponseCode = response.getStatusLine().getStatusCode();

                            if (entity != null) {
                                Header encoding = entity.getContentEncoding();
                                if (encoding != null) {
                                    mResponseEncoding = encoding.getValue();
                                }

                                Header type = entity.getContentType();
                                if (type != null) {
                                    mResponseType = type.getValue();
                                }

                                mResponseBody = EntityUtils.toByteArray(entity);
                                // A negative length means the length is unknown, so no check is
                                // made. If 100 bytes were declared but only 80 arrived, the code
                                // becomes 0 and the result is treated as a failure.
                                if (entity.getContentLength() >= 0) {
                                    if (entity.getContentLength() != mResponseBody.length) {
                                        mResponseCode = 0;
                                    }
                                }
                            }

                            mResponse = response;
                            return null;
                        }
                    };

                    // Exceptions from the connection or from the handler, including those caused
                    // by an abort, land in the catch below.
                    client.execute(mRequest, handler, context);
                }
            } catch(Exception e) {
                e.printStackTrace(System.err);
                // With 2 retries left, the first failure leaves 1 and the loop continues, the
                // second leaves 0 and it continues again, and the third leaves -1 and gives up. In
                // offline mode the count is set to 0 first, so the first failure gives up at once.
                if (--mRetriesLeft >= 0) {
                    continue;
                }
                String errorMessage = "An unknown error occurred.";
                mResponseBody = errorMessage.getBytes();
                // Code 0 marks a failure that has no HTTP status.
                mResponseCode = 0;
            }
            // Reached after a successful attempt or after the last failure.
            break;
        }
    }

    /**
     * WUClient calls this on the handler's thread once the timeout passes. Aborting makes the
     * blocked execute call throw in exec on the pool thread.
     */
    public void postTimeoutCleanup() {
        // Clear the current request and abort it through a local reference.
        HttpUriRequest localRequest = mRequest;
        mRequest = null;
        if (localRequest != null) {
            try {
                localRequest.abort();
            } catch(UnsupportedOperationException e) {
                // The request can't be aborted
            }
        }
    }

    protected void onResponseOffMainThread(int responseCode, byte[] responseBody) { }

    /**
     * When called through onResponse(), the body is never null.
     */
    public abstract void onResponse(int responseCode, byte[] responseBody);

    public final void onResponse() {
        // Ensure that we don't respond more than once to one request.
        if (!mResponded) {
            // Set before delivery, so a second call, such as a repeated post, does nothing.
            mResponded = true;
            if (mResponseBody == null) {
                // No response was received. Just post a failure.
                String errorMessage = "HTTP Request failure";
                mResponseBody = errorMessage.getBytes();
                mResponseCode = 0;
            }
            onResponse(mResponseCode, mResponseBody);
            // Drops the HttpResponse reference after delivery; the code and body stay stored.
            mResponse = null;
        }
    }

    /**
     * Public way for callers to cancel the request. It does the same as the timeout cleanup.
     */
    public void abort() {
        // Clear the current request and abort it through a local reference.
        HttpUriRequest localRequest = mRequest;
        mRequest = null;
        if (localRequest != null) {
            try {
                localRequest.abort();
            } catch(UnsupportedOperationException e) {
                // The request can't be aborted
            }
        }
    }
}
