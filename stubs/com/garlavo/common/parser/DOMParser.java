// Stand-in for the maker's SDK: com.garlavo.common.parser.DOMParser (fetch and DOM-parse XML).
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public final class DOMParser {
    private DOMParser() {
    }

    public static Document parseFromUrl(String url) throws ConnectionException, NotFoundException, ParserException {
        return parseFromXml(HttpDataService.getRemoteData(url));
    }

    public static Document parseFromXml(String xml) throws ParserException {
        if (xml == null || xml.trim().isEmpty()) throw new ParserException("No XML");
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            throw new ParserException("Bad XML: " + e.getMessage(), e);
        }
    }
}
