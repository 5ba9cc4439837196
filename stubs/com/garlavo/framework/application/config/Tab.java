// Stand-in for the maker's SDK: com.garlavo.framework.application.config.Tab, one tab of a tab group.
package com.garlavo.framework.application.config;

import java.util.HashMap;

public class Tab {
    private final String mText;
    private final String mDefaultPage;
    private final String mOptions;
    private final HashMap<String, String> mParams = new HashMap<>();

    public Tab(String text, String defaultPage, String options) {
        mText = text;
        mDefaultPage = defaultPage;
        mOptions = options;
    }

    public String getText() {
        return mText;
    }

    public String getDefaultPage() {
        return mDefaultPage;
    }

    public String getOptions() {
        return mOptions;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
