package com.garlavo.android.cntv.component.purchase.sign;

import android.text.TextUtils;
import android.util.Base64;

import com.garlavo.framework.application.config.ConfigManager;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of a pay result (key="value"&...&success="true"&sign_type="RSA"&sign="..."):
 * the text before &sign_type must be signed (SHA1withRSA) with the key configured as
 * alipayPublicKey (Base64, X.509), and the result must report success. Without a key nothing is
 * verified.
 */
public class PurchaseSignVerifier {

    private static final String SIGN_TYPE = "&sign_type=";
    private static final String SIGN = "&sign=";

    public boolean verify(String result) {
        final String key = ConfigManager.getValue("alipayPublicKey");
        if (TextUtils.isEmpty(key) || result == null || !result.contains("success=\"true\"")) return false;
        final int signTypeAt = result.indexOf(SIGN_TYPE);
        final int signAt = result.indexOf(SIGN);
        if (signTypeAt < 0 || signAt < 0) return false;
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(result.substring(0, signTypeAt).getBytes("UTF-8"));
            String sign = result.substring(signAt + SIGN.length()).replace("\"", "");
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
