// Stand-in for the maker's SDK: com.garlavo.common.parser.CommonParser (fetch a feed and fill a bean from XML or JSON).
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import org.json.JSONException;
import org.json.JSONObject;

/** Fills the given bean in place (see XMLAutoFill for the rules) and returns it. */
public final class CommonParser {
    /** Marks a bean read from XML. */
    public interface IXMLObject {
    }

    /** Marks a bean read from JSON. */
    public interface IJSONObject {
    }

    private CommonParser() {
    }

    public static <T> T parse(String url, T bean) throws ConnectionException, NotFoundException, ParserException {
        return parse(HttpDataTask.obtain(url), bean);
    }

    public static <T> T parse(HttpDataTask task, T bean) throws ConnectionException, NotFoundException, ParserException {
        return parseFromString(HttpDataService.getRemoteData(task), bean);
    }

    /** JSON for an IJSONObject, XML for an IXMLObject, otherwise as the text starts. */
    public static <T> T parseFromString(String content, T bean) throws ParserException {
        String s = content == null ? "" : content.trim();
        if (s.isEmpty()) throw new ParserException("Empty content");
        boolean json = bean instanceof IJSONObject || !(bean instanceof IXMLObject) && s.startsWith("{");
        if (!json) return XMLAutoFill.fill(bean, DOMParser.parseFromXml(s).getDocumentElement());
        try {
            return XMLAutoFill.fill(bean, new JSONObject(s));
        } catch (JSONException e) {
            throw new ParserException("Bad JSON: " + e.getMessage(), e);
        }
    }
}
