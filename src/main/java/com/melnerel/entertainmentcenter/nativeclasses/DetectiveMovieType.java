/*
 * Loads the opencv_java, nonfree and detectivemovie native libraries when the class is first used,
 * and exposes one native call that takes an int buffer with a width and height.
 */
package com.melnerel.entertainmentcenter.nativeclasses;

/**
 * 识别视频产品类型
 *
 */
public class DetectiveMovieType {

    static {
        System.loadLibrary("opencv_java");
        System.loadLibrary("nonfree");
        System.loadLibrary("detectivemovie");
    }
    public static native int[] Detective(int[] buf, int width, int height);
}
