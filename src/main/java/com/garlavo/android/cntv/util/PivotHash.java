package com.garlavo.android.cntv.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash part of a stream request: the MD5 of the value as 32 lower-case hex digits.
 */
public class PivotHash {

    public String hash(String value) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
