// Stand-in for the ysect utils library (not available here): URL parameters are encoded as URL-safe
// Base64 of their UTF-8 bytes, and decoded back.
package com.ysect.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncryptUtils {
    private static final EncryptUtils INSTANCE = new EncryptUtils();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static EncryptUtils getInstance() {
        return INSTANCE;
    }

    public String encryptUrlParam1(String value) {
        return Base64.encodeToString(value.getBytes(UTF8), FLAGS);
    }

    /** Input that is not Base64 is returned unchanged. */
    public String decryptUrlParam2(String value) {
        try {
            return new String(Base64.decode(value, FLAGS), UTF8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
