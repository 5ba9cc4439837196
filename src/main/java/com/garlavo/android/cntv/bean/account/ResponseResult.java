package com.garlavo.android.cntv.bean.account;

import com.garlavo.common.parser.CommonParser;

/**
 * A login or ticket reply (JSON). errType "0" means success; a failed login may instead carry
 * {"error":{"code":"...","message":"..."}}. A successful login has the user and
 * {"session":{"id":"passport"}}.
 */
public class ResponseResult implements CommonParser.IJSONObject {

    private String errType, errMsg, ticket;
    private User user;
    private Error error;
    private Session session;

    public String getErrType() {
        return errType;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getTicket() {
        return ticket;
    }

    public User getUser() {
        return user;
    }

    public Error getError() {
        return error;
    }

    public Session getSession() {
        return session;
    }

    public static class Error {
        private String code, message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Session {
        private String id;

        public String getId() {
            return id;
        }
    }
}
