/*
 * Builds a PurchaseProvider with a new result parser, order decoder and sign verifier. Each call
 * returns a separate provider with every dependency that pay handling uses already set.
 */
package com.garlavo.android.cntv.component.purchase;

import com.garlavo.android.cntv.component.purchase.sign.PurchaseSignVerifier;

public class PurchaseObjectFactory {
    
    public static PurchaseProvider getPurchaseProvider() {
        PurchaseProvider purchaseProvider = new PurchaseProvider();
        purchaseProvider.setPayResultParser(new PurchaseResultParser());
        purchaseProvider.setPurchaseRequestProcesser(new PurchaseRequestProcess());
        purchaseProvider.setPurchaseSignVerifier(new PurchaseSignVerifier());
        return purchaseProvider;
    }
    
}
