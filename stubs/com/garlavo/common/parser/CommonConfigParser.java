// Stand-in for the maker's SDK: com.garlavo.common.parser.CommonConfigParser (the served config feed).
package com.garlavo.common.parser;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.HashMap;

/**
 * Feed: &lt;config&gt; with top-level &lt;param name="" value=""/&gt; elements and an optional
 * &lt;olist&gt;&lt;item deviceId="" url=""/&gt;&lt;/olist&gt; that sends a device to another feed.
 */
public final class CommonConfigParser {
    public static class CommonConfig {
        private HashMap<String, String> mParams;

        public CommonConfig() {
        }

        /** null until params were parsed. */
        public HashMap<String, String> getParams() {
            return mParams;
        }
    }

    private CommonConfigParser() {
    }

    /** Loads the feed, follows an olist redirect for deviceId, fills config and returns the final feed's root. */
    public static Element parse(String url, String deviceId, CommonConfig config) throws ConnectionException, NotFoundException, ParserException {
        Element root = DOMParser.parseFromUrl(url).getDocumentElement();
        String olist = parseOlistUrl(root, deviceId);
        if (olist != null) return parse(olist, null, config);
        parseParams(root, config);
        return root;
    }

    /** The url of the olist item for deviceId, or null. */
    public static String parseOlistUrl(Element root, String deviceId) {
        if (deviceId == null) return null;
        for (Node l = root.getFirstChild(); l != null; l = l.getNextSibling()) {
            if (!"olist".equals(l.getNodeName())) continue;
            for (Node n = l.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && deviceId.equals(((Element) n).getAttribute("deviceId"))) {
                    String url = ((Element) n).getAttribute("url");
                    return url.isEmpty() ? null : url;
                }
            }
        }
        return null;
    }

    public static void parseParams(Element root, CommonConfig config) {
        HashMap<String, String> params = new HashMap<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "param".equals(n.getNodeName())) {
                Element e = (Element) n;
                params.put(e.getAttribute("name"), e.hasAttribute("value") ? e.getAttribute("value") : e.getTextContent());
            }
        }
        config.mParams = params;
    }
}
