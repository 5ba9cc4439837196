// Stand-in for the maker's SDK: com.garlavo.common.parser.exception.ParserException.
package com.garlavo.common.parser.exception;

public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
