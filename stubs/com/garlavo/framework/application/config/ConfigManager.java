// Stand-in for the maker's SDK: com.garlavo.framework.application.config.ConfigManager, the app-wide config store.
package com.garlavo.framework.application.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Global values (bundled config, then server config params, then putParam), pages and tab groups.
 * A value may be a template: each {name} is replaced verbatim by the given pair of that name, else
 * by the global value of that name; unknown names stay as they are.
 */
public final class ConfigManager {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");
    private static final HashMap<String, String> sValues = new HashMap<>();
    private static final HashMap<String, Page> sPages = new HashMap<>();
    private static final HashMap<String, ArrayList<Tab>> sTabs = new HashMap<>();

    private ConfigManager() {
    }

    /** Replaces everything with the bundled config. */
    public static synchronized void load(ContainerConfig config) {
        sValues.clear();
        sPages.clear();
        sTabs.clear();
        sValues.putAll(config.getParams());
        sPages.putAll(config.getPages());
        sTabs.putAll(config.getTabs());
    }

    /** Adds values, overriding those of the same name (server config, restored state). */
    public static synchronized void putParams(Map<String, String> params) {
        sValues.putAll(params);
    }

    /** A copy of all global values. */
    public static synchronized HashMap<String, String> getParams() {
        return new HashMap<>(sValues);
    }

    public static synchronized void putParam(String key, String value) {
        sValues.put(key, value);
    }

    public static String getValue(String key) {
        return getValue(key, (String) null);
    }

    /** The param of page pageId, else the global value. */
    public static String getValue(String key, String pageId) {
        return getValue(key, pageId, new String[0][]);
    }

    /** Like getValue(key, pageId), with each {name, value} pair (null pairs skipped) substituted. */
    public static synchronized String getValue(String key, String pageId, String[]... params) {
        Page page = pageId == null ? null : sPages.get(pageId);
        String value = page != null && page.getParams().containsKey(key) ? page.getParams().get(key) : sValues.get(key);
        HashMap<String, String> pairs = new HashMap<>();
        if (params != null) {
            for (String[] pair : params) {
                if (pair != null) {
                    pairs.put(pair[0], pair[1] != null ? pair[1] : "");
                }
            }
        }
        return fill(value, pairs, sValues);
    }

    /** The value of key in params, with params substituted; the global store is not used. */
    public static String getValue(String key, Map<String, String> params) {
        return fill(params.get(key), params, null);
    }

    public static synchronized Page getPage(String pageId) {
        return sPages.get(pageId);
    }

    /** A copy of the tab group, empty when there is none. */
    public static synchronized ArrayList<Tab> getTabs(String tabsId) {
        ArrayList<Tab> tabs = sTabs.get(tabsId);
        return tabs != null ? new ArrayList<>(tabs) : new ArrayList<Tab>();
    }

    private static String fill(String value, Map<String, String> pairs, Map<String, String> values) {
        if (value == null || value.indexOf('{') < 0) {
            return value;
        }
        Matcher matcher = PLACEHOLDER.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String replacement = pairs.containsKey(name) ? pairs.get(name) : values != null ? values.get(name) : null;
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement != null ? replacement : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
