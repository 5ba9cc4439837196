/*
 * URL-decodes an order string as UTF-8, turning "%XX" escapes into characters and "+" into a
 * space. It returns null only if the charset is reported as unsupported.
 */
package com.garlavo.android.cntv.component.purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PurchaseRequestProcess {
    
    public String decode(String encoded) {
        String decoded = null;;
        try {
            decoded =  URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }
    
}
