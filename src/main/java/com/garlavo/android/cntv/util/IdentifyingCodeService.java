/*
 * Fetches verification-code images over HTTP through one shared client whose cookie store persists
 * between calls. A caller downloads the image, either blocking with getIdentifyingCode or on an
 * AsyncTask with getIdentifyingCodeAsync. It then reads getCookies so the cookies set with the
 * image response can go with a later request, and clearCookies starts over with an empty store.
 * Both download paths go through request and getRemoteBitmap, which turn network and decode
 * failures into a null bitmap.
 */
package com.garlavo.android.cntv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.cache.disc.DiscCache;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.util.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class IdentifyingCodeService {

    /**
     * Eager singleton: the client and its cookie store are built once at class load and shared by
     * every caller.
     */
    private static final IdentifyingCodeService INSTANCE = new IdentifyingCodeService();

    public static IdentifyingCodeService getInstance() {
        return INSTANCE;
    }

    /**
     * Built with a ThreadSafeClientConnManager, so the blocking path and background tasks can
     * issue requests at the same time.
     */
    private final DefaultHttpClient mClient;

    private IdentifyingCodeService() {
        mClient = generateClient();
    }

    /**
     * Reads the store of the same client that fetched the image, so cookies set by that response
     * are included.
     */
    public List<Cookie> getCookies() {
        return mClient.getCookieStore().getCookies();
    }

    public void clearCookies() {
        mClient.getCookieStore().clear();
    }

    /**
     * A null or empty uri returns null with no network call; a failed request or undecodable body
     * also gives null. The fetch runs on the calling thread, so it must not be called from
     * Android's main thread.
     */
    public Bitmap getIdentifyingCode(final String uri) throws ConnectionException {
        return TextUtils.isEmpty(uri) ? null : getRemoteBitmap(uri);
    }

    public static void setHttpHeaders(final Map<String, String> httpHeaders) {
        if (httpHeaders != null && !httpHeaders.isEmpty()) {
            Header[] headers = new Header[httpHeaders.size()];
            int i = 0;
            for (final Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                headers[i++] = new BasicHeader(key, val);
            }
        }
    }

    /**
     * Returns null when the request failed or the response has no entity. The finally block
     * releases the connection whether decoding returned or threw.
     */
    private Bitmap getRemoteBitmap(final String uri) {
        Bitmap bitmap = null;
        HttpResponse response = request(uri);
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(entity.getContent());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    releaseConnection(entity);
                }
            }
        }
        return bitmap;
    }

    /**
     * Protocol and I/O errors are printed and turned into null, so callers see a failure only as a
     * missing response.
     */
    private HttpResponse request(final String uri) {
        HttpUriRequest request = new HttpGet(uri);
        try {
            return mClient.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls back in this order: onFetchingStarted on the main thread before the download, then
     * exactly one of onFetchingCompleted or onFetchingFailed on the main thread afterwards. The
     * callback must not be null.
     */
    public void getIdentifyingCodeAsync(final String uri, final Callback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.onFetchingStarted();
            }

            @Override
            protected Bitmap doInBackground(final Void... params) {
                return getRemoteBitmap(uri);
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null bitmap stands for every failure: no response, no entity, an I/O error or
                // data that does not decode.
                if (bitmap != null) {
                    callback.onFetchingCompleted(bitmap);
                } else {
                    callback.onFetchingFailed();
                }
            }
        }.execute();
    }

    /**
     * Closing the content stream lets the pooled connection be reused; errors while closing are
     * printed and ignored.
     */
    private void releaseConnection(final HttpEntity entity) {
        try {
            FileUtil.closeQuietly(entity.getContent());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setDiscCache(final DiscCache value) {

    }

    private static DefaultHttpClient generateClient() {
        HttpParams params = new BasicHttpParams();

        HttpDataService.setCookiePolicy(params, "compatibility");

        setDefaultHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // The cookie policy is put into params before the client is built, and the same params go
        // to the connection manager and the client.
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                HttpDataService.newSchemeRegistry(true)), params);

        // This is the store that getCookies and clearCookies act on.
        defaultHttpClient.setCookieStore(new BasicCookieStore());

        return defaultHttpClient;
    }

    private static void setDefaultHostnameVerifier(final X509HostnameVerifier hostnameVerifier) {
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    public interface Callback {

        void onFetchingStarted();

        void onFetchingFailed();

        void onFetchingCompleted(final Bitmap bitmap);
    }
}
