// Stand-in for the Tencent WeChat SDK (not available here): the sign-in request.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
