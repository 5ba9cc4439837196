// Stand-in for the maker's media SDK: what to play (URL, 1 = on demand, 2 = live) and params for trackers.
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;

public class MediaRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mDataSource;
    private int mDataSourceType;
    private final HashMap<String, Object> mParams = new HashMap<String, Object>();

    public MediaRequest() {
    }

    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public void setDataSource(String dataSource) {
        mDataSource = dataSource;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    public void putParam(String key, Object value) {
        mParams.put(key, value);
    }

    public Object getParam(String key) {
        return mParams.get(key);
    }
}
