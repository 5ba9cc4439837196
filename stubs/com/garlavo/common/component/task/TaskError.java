// Stand-in for the maker's SDK: com.garlavo.common.component.task.TaskError.
package com.garlavo.common.component.task;

public enum TaskError {
    /** ConnectionException: the server could not be reached. */
    CONNECTION_ERROR,
    /** NotFoundException: the server answered with an error status. */
    DATA_NOT_FOUND,
    /** ParserException or another exception in doInBackground. */
    PARSER_ERROR,
    /** validate() rejected the result. */
    INVALID_DATA
}
