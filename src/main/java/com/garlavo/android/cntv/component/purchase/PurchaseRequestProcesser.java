/*
 * URL-decodes a request string as UTF-8 and returns null if the charset is reported as
 * unsupported.
 */
package com.garlavo.android.cntv.component.purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PurchaseRequestProcesser {

    public String decode(String request) {
        String decoderRes = null;
        try {
            // Turns '+' into a space and %XX escapes into UTF-8 bytes; malformed escapes throw
            // IllegalArgumentException.
            decoderRes = URLDecoder.decode(request, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decoderRes;
    }
}
