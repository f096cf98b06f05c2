/*
 * Runs HTTP requests on a small thread pool and hands each result back through an Android Handler.
 * makeRequest submits a task that calls the request's exec on a pool thread and then posts the
 * request's onResponse to the handler. It also posts a delayed timeout task that aborts the
 * request. Cookies are kept in a WUCookieStore built from the given preferences and attached to
 * this client in the constructor. The connection manager is thread-safe, so several pool threads
 * can use this client at the same time.
 */
package com.syverix.withus.internal.request;

import android.os.Handler;

import com.syverix.withus.internal.WUCookieStore;
import com.syverix.withus.internal.WUSyncedPreference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class WUClient extends DefaultHttpClient {
    private static final int THREAD_MIN = 2;
    private static final int THREAD_MAX = 4;
    private static final int EXCESS_THREAD_LIFETIME = 30;

    /**
     * Pool threads run only the blocking exec step; callbacks never run here.
     */
    final ExecutorService mExecutor = new Executor();
    /**
     * new Handler() binds to the Looper of the thread that builds the client, so the response and
     * timeout tasks run on that thread; the client must be built on a thread that has a Looper.
     */
    private Handler mMainThreadHandler = new Handler();
    private WUCookieStore mCookieStore;
    /**
     * Passed to every exec call; when true, each request fails at once with no retries.
     */
    private boolean mForceOffline;

    public WUClient(String apiKey, String email, WUSyncedPreference preferences) {
        super(makeClientConnectionManager(), new BasicHttpParams());
        mCookieStore = new WUCookieStore(preferences);
        setCookieStore(mCookieStore);
    }

    public final void makeRequest(final WUHttpUriRequest request) {
        // Uses the request class's default of 20000 ms.
        makeRequest(request, WUHttpUriRequest.DEFAULT_TIMEOUT);
    }

    public final void makeRequest(final WUHttpUriRequest request, final long timeout) {
        final Runnable onResponse = new Runnable() {
            public void run() {
                request.onResponse();
            }
        };

        final Runnable requestRunnable = new Runnable() {
            public void run() {
                request.exec(mForceOffline);
                // Posted only after exec returns, so onResponse sees the final response code and
                // body.
                mMainThreadHandler.post(onResponse);
            }
        };

        // The Future is kept on the request so callers can reach the running task.
        request.setFuture(mExecutor.submit(requestRunnable));

        // A request still running when the timeout passes is aborted, so it ends as a failure.
        mMainThreadHandler.postDelayed(new Runnable() {
            public void run() {
                request.postTimeoutCleanup();
            }
        }, timeout);
    }

    /**
     * Create an HTTPs ClientConnectionManager.
     */
    final static ClientConnectionManager makeClientConnectionManager() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Port 80 for plain HTTP and port 443 for HTTPS are the defaults used when a URL gives no
        // port.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets the pool threads share this client's connections.
        return new ThreadSafeClientConnManager(
            new BasicHttpParams(),
            schemeRegistry
        );
    }

    private final class Executor extends ThreadPoolExecutor {
        Executor() {
            // Keeps 2 threads alive, allows up to 4, and ends an extra thread after it has been
            // idle for 30 seconds.
            super(THREAD_MIN, THREAD_MAX, EXCESS_THREAD_LIFETIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new RejectedExecutionHandler() {
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor t) {
                        // Rejected tasks are silently dropped.
                    }
                });
        }
    }
}
