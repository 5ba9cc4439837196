// Stand-in for the maker's SDK: com.garlavo.common.connection.HttpDataTask (one HTTP request for HttpDataService).
package com.garlavo.common.connection;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import java.util.List;

public class HttpDataTask {
    /** This stand-in keeps no response cache: every mode reads the network. */
    public enum CacheMode { DEFAULT, READ_NETWORK_ONLY }

    /** AUTO is a GET, or a form POST when form params are given. */
    public enum RequestMode { AUTO, GET, POST }

    public String uri;
    public List<NameValuePair> formParams;
    public CacheMode cacheMode = CacheMode.DEFAULT;
    public RequestMode requestMode = RequestMode.AUTO;
    public Header[] requestHeaders;

    public static HttpDataTask obtain() {
        return new HttpDataTask();
    }

    public static HttpDataTask obtain(String uri) {
        HttpDataTask task = new HttpDataTask();
        task.uri = uri;
        return task;
    }

    public static HttpDataTask obtain(String uri, boolean networkOnly) {
        return obtain(uri, null, networkOnly ? CacheMode.READ_NETWORK_ONLY : CacheMode.DEFAULT);
    }

    public static HttpDataTask obtain(String uri, List<NameValuePair> formParams, CacheMode cacheMode) {
        HttpDataTask task = obtain(uri);
        task.formParams = formParams;
        task.cacheMode = cacheMode;
        return task;
    }
}
