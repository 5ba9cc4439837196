package com.garlavo.android.cntv.util;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;

/**
 * Plain GET of a URL's body text, for callers outside the app's task framework (the home-screen
 * widget).
 */
public final class SimpleHttpDataService {

    private SimpleHttpDataService() {
    }

    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        return HttpDataService.getRemoteData(url);
    }
}
