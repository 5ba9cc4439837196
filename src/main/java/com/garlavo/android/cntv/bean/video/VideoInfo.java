/*
 * XML-parseable bean that holds a single centerId value exposed through a getter.
 */
package com.garlavo.android.cntv.bean.video;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

/**
 * VideoInfo实体类
 */
public class VideoInfo implements CommonParser.IXMLObject, Serializable {

    private String centerId;

    public String getCenterId() {
        return centerId;
    }

}
