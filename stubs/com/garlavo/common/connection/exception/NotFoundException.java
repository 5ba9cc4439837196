// Stand-in for the maker's SDK: com.garlavo.common.connection.exception.NotFoundException.
package com.garlavo.common.connection.exception;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }

    public NotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
