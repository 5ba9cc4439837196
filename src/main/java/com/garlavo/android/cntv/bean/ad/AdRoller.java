/*
 * XML-parsed holder for the ad entries, returned as the array itself.
 */
package com.garlavo.android.cntv.bean.ad;

import com.garlavo.common.parser.CommonParser;

public class AdRoller implements CommonParser.IXMLObject {

    private Ad[] ad;

    public Ad[] getAd() {
        return ad;
    }
}
