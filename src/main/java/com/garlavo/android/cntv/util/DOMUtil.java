package com.garlavo.android.cntv.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lookups among the direct children of a DOM node.
 */
public final class DOMUtil {

    private DOMUtil() {
    }

    /**
     * The first child element with this name, or null (also for a null parent).
     */
    public static Node getChildNode(Node parent, String name) {
        if (parent == null) return null;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * The trimmed text of the first child element with this name, or null when there is none.
     */
    public static String getChildValue(Node parent, String name) {
        Node child = getChildNode(parent, name);
        return child == null ? null : child.getTextContent().trim();
    }
}
