// Stand-in for the maker's SDK: com.garlavo.common.connection.exception.ConnectionException.
package com.garlavo.common.connection.exception;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
