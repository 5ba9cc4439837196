/*
 * Holds one ad's image, link and display duration, which the getters expose for reading.
 */
package com.garlavo.android.cntv.bean.ad;

public class Ad {

    private String image, link;
    private int duration;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getDuration() {
        return duration;
    }
}
