// Stand-in for the maker's SDK: com.garlavo.framework.application.config.ContainerConfig, the parsed bundled config.
package com.garlavo.framework.application.config;

import java.util.ArrayList;
import java.util.HashMap;

public class ContainerConfig {
    private final HashMap<String, String> mParams = new HashMap<>();
    private final HashMap<String, Page> mPages = new HashMap<>();
    private final HashMap<String, ArrayList<Tab>> mTabs = new HashMap<>();

    /** The global values. */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    /** The pages by id. */
    public HashMap<String, Page> getPages() {
        return mPages;
    }

    /** The tab groups by id. */
    public HashMap<String, ArrayList<Tab>> getTabs() {
        return mTabs;
    }
}
