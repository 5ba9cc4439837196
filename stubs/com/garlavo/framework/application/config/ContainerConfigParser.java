// Stand-in for the maker's SDK: com.garlavo.framework.application.config.ContainerConfigParser, reads the bundled config XML.
package com.garlavo.framework.application.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Format: &lt;config&gt; holding &lt;param name value/&gt; (global values),
 * &lt;page id name class&gt; with &lt;param&gt;s, and &lt;tabs id&gt; holding
 * &lt;tab text defaultPage options&gt; with &lt;param&gt;s.
 */
public class ContainerConfigParser {
    private final Context mContext;

    public ContainerConfigParser(Context context) {
        mContext = context;
    }

    /** Parses the XML resource xmlResId (res/xml) into config. */
    public void parse(int xmlResId, ContainerConfig config) throws XmlPullParserException, IOException {
        XmlResourceParser parser = mContext.getResources().getXml(xmlResId);
        try {
            parse(parser, config);
        } finally {
            parser.close();
        }
    }

    public void parse(InputStream in, ContainerConfig config) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        parse(parser, config);
    }

    private static void parse(XmlPullParser parser, ContainerConfig config) throws XmlPullParserException, IOException {
        Page page = null;
        Tab tab = null;
        ArrayList<Tab> tabs = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            String tag = parser.getName();
            if (type == XmlPullParser.START_TAG) {
                if ("param".equals(tag)) {
                    HashMap<String, String> params = tab != null ? tab.getParams() : page != null ? page.getParams() : config.getParams();
                    params.put(attr(parser, "name"), attr(parser, "value"));
                } else if ("page".equals(tag)) {
                    page = new Page(attr(parser, "id"), attr(parser, "name"), attr(parser, "class"));
                    config.getPages().put(page.getId(), page);
                } else if ("tabs".equals(tag)) {
                    tabs = new ArrayList<>();
                    config.getTabs().put(attr(parser, "id"), tabs);
                } else if ("tab".equals(tag) && tabs != null) {
                    tab = new Tab(attr(parser, "text"), attr(parser, "defaultPage"), attr(parser, "options"));
                    tabs.add(tab);
                }
            } else if (type == XmlPullParser.END_TAG) {
                if ("page".equals(tag)) {
                    page = null;
                } else if ("tab".equals(tag)) {
                    tab = null;
                } else if ("tabs".equals(tag)) {
                    tabs = null;
                }
            }
        }
    }

    private static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }
}
