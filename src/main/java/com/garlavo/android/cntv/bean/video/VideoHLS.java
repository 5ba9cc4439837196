/*
 * JSON response carrying one HLS stream URL, read from the hls_url key and exposed through a
 * getter.
 */
package com.garlavo.android.cntv.bean.video;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

/**
 * VMS视频返回实体类
 */
public class VideoHLS implements CommonParser.IJSONObject, Serializable {

    private String hls_url;

    public String getHls_url() {
        return hls_url;
    }

}
