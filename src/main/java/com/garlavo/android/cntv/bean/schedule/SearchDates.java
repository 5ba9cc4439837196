/*
 * JSON-parseable root holding the server date and a SearchDate array, both exposed only through
 * getters.
 */
package com.garlavo.android.cntv.bean.schedule;

import com.garlavo.common.parser.CommonParser;

public class SearchDates implements CommonParser.IJSONObject {
    private String serverDate;
    private SearchDate[] searchDates;

    public String getServerDate() {
        return serverDate;
    }

    public SearchDate[] getSearchDates() {
        return searchDates;
    }
}
