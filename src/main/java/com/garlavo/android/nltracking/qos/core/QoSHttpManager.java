/*
 * Sends QoS report parameters as URL-encoded HTTP POST bodies on a fixed pool of three worker
 * threads that share one Apache HttpClient. request() checks the parameter list and asks the
 * listener, on the caller's thread, whether to forward it, then queues a QosHttpRunnable. The
 * runnable notifies the listener before sending and adds a User-Agent header when a tracker config
 * exists. It then passes the response, or any exception from the send, back to the same listener.
 */
package com.garlavo.android.nltracking.qos.core;

import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.android.nltracking.qos.QoSTrackerWrapper;
import com.garlavo.android.nltracking.qos.bean.QoSConfig;
import com.garlavo.android.nltracking.qos.media.QoSTracker;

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
 * 所有 { @link  org.apache.http } 的请求统一放在次处理
 * <p/>
 * the all of {@link org.apache.http} request are submitted to this class.
 * <p/>
 */
public class QoSHttpManager {

    /**
     * Header user agent
     */
    public static final String HEADER_USER_AGENT = "User-Agent";

    /**
     * One client serves all pool threads. The thread-safe connection manager reuses the default
     * client's params and scheme registry so that concurrent posts can share it.
     */
    private static final HttpClient sHttpClient = createHttpClient();

    private static HttpClient createHttpClient() {
        DefaultHttpClient base = new DefaultHttpClient();
        HttpParams params = base.getParams();
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, base.getConnectionManager().getSchemeRegistry()), params);
    }

    private static final int CORE_POOL_SIZE = 3;

    /**
     * When more than three reports are pending, the extra ones wait in the executor's unbounded
     * queue.
     */
    private static final ExecutorService sCorePoolExecutor = Executors.newFixedThreadPool(CORE_POOL_SIZE);

    public static void request(String serverUrl, List<NameValuePair> params) {
        request(serverUrl, "utf-8", params, new QoSTracker.QoSEventListener());
    }

    /**
     * The listener must be non-null here, because shouldForwardRequest is called on it directly.
     * Null or empty params are only logged, and a false from shouldForwardRequest drops the report
     * without any log.
     */
    public static void request(String serverUrl, String encodeFormat, List<NameValuePair> params, IHttpQosEventsListener l) {
        if (params != null && params.size() > 0) {
            if(l.shouldForwardRequest(params)) {
                sCorePoolExecutor.submit(new QosHttpRunnable(serverUrl, encodeFormat, params, l));
            }
        } else
            NLTrackLogger.e(NLTrackLogger.Prefix.QOS_TRACKER_LOG, "Qos request params is NULL or params.size is ZERO!");
    }

    private static class QosHttpRunnable implements Runnable {

        private final List<NameValuePair> mParams;
        private final String mServerUrl;
        private final String mEncodeFormat;
        private final IHttpQosEventsListener mRequestListener;

        public QosHttpRunnable(String server, String encodeFormat, List<NameValuePair> params, IHttpQosEventsListener listener) {
            mParams = params;
            mServerUrl = server;
            mEncodeFormat = encodeFormat;
            mRequestListener = listener;
        }

        @Override
        public void run() {
            if (mRequestListener != null)
                mRequestListener.onRequest(mParams);

            HttpPost request = new HttpPost(mServerUrl);
            // The config is looked up when the task runs, not when it was queued.
            QoSConfig config = QoSTrackerWrapper.getMediaTracker().providQosConfig();

            if (config != null) {
                request.addHeader(HEADER_USER_AGENT, config.userAgent);
            }

            try {
                // A null encoding uses the library's default charset instead of UTF-8.
                UrlEncodedFormEntity body = mEncodeFormat != null ? new UrlEncodedFormEntity(mParams, mEncodeFormat) : new UrlEncodedFormEntity(mParams);
                request.setEntity(body);
                HttpResponse res = sHttpClient.execute(request);
                if (mRequestListener != null)
                    mRequestListener.onRequestComplete(res);
            } catch (Exception e) {
                // Encoding and network failures both end up here, so the send never throws out of
                // the task.
                if (mRequestListener != null)
                    mRequestListener.onException(e);
            }
        }
    }

    /**
     * onRequest runs on a pool thread before the POST. After that comes onRequestComplete when a
     * response arrives, or onException when the send fails.
     */
    public interface IHttpQosEventsListener {

        void onRequest(List<NameValuePair> params);

        boolean shouldForwardRequest(List<NameValuePair> params);

        void onRequestComplete(HttpResponse response);

        void onException(Exception e);
    }
}
