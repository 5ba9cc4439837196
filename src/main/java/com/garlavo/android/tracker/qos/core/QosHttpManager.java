/*
 * Sends URL-encoded form POSTs in the background. request wraps its arguments in a QosRunnable and
 * submits it to a fixed pool of three threads. All of those threads send through one shared
 * HttpClient backed by a thread-safe connection manager. The optional RequestListener is called on
 * the worker thread: onRequest before sending, then either onRequestComplete or onException.
 * request returns at once and gives no way to wait for or cancel the work.
 */
package com.garlavo.android.tracker.qos.core;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * QosHttpManager is a http request manager.
 *
 */
public class QosHttpManager {

    private static final int CORE_POOL_SIZE = 3;

    /**
     * At most three requests run at once, and further submissions wait in the executor's unbounded
     * queue.
     */
    private static final ExecutorService sCorePoolExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE);

    private static final HttpClient sHttpClient = createHttpClient();

    /**
     * The base client only supplies the default params and scheme registry. The returned client
     * uses ThreadSafeClientConnManager so the pool threads can share it.
     */
    private static HttpClient createHttpClient() {
        DefaultHttpClient base = new DefaultHttpClient();
        HttpParams params = base.getParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, base.getConnectionManager().getSchemeRegistry()), params);
    }

    private static class QosRunnable implements Runnable {

        private final String mServerUrl;

        private final String mEncodeFormat;

        private final List<NameValuePair> mParams;

        private final RequestListener mRequestListener;

        public QosRunnable(String server, String encodeFormat, List<NameValuePair> params, RequestListener l) {
            mServerUrl = server;
            mEncodeFormat = encodeFormat;
            mParams = params;
            mRequestListener = l;
        }

        public void run() {
            if (mRequestListener != null) {
                mRequestListener.onRequest(mParams);
            }
            HttpPost request = new HttpPost(mServerUrl);
            try {
                // A null encoding uses UrlEncodedFormEntity's default charset. An unsupported
                // encoding name throws, and the exception reaches onException.
                request.setEntity(mEncodeFormat == null ? new UrlEncodedFormEntity(mParams) : new UrlEncodedFormEntity(
                        mParams, mEncodeFormat));
                HttpResponse response = sHttpClient.execute(request);
                if (mRequestListener != null) {
                    // This runs before the body is consumed, so the listener must read the
                    // response inside this callback.
                    mRequestListener.onRequestComplete(response);
                }
                if (response.getEntity() != null) {
                    // Draining the entity lets the shared connection manager reuse the connection.
                    response.getEntity().consumeContent();
                }

            } catch (Exception e) {
                // Failures from encoding, executing, or the listener's onRequestComplete all end
                // up here.
                e.printStackTrace();
                if (mRequestListener != null) {
                    mRequestListener.onException(e);
                }
            }
        }
    }

    public interface RequestListener {
        public void onRequest(List<NameValuePair> params);

        public void onRequestComplete(HttpResponse response);

        public void onException(Exception e);
    }

    public static void request(String serverUrl, String encodeFormat, List<NameValuePair> params,
                               RequestListener l) {
        // The params list is held by reference and read later on a worker thread.
        QosRunnable runnable = new QosRunnable(serverUrl, encodeFormat, params, l);
        sCorePoolExecutor.submit(runnable);
    }
}
