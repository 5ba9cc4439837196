/*
 * Loads the opendevice native library on first use and exposes its single native call, which
 * returns a boolean.
 */
package com.melnerel.entertainmentcenter.nativeclasses;

/**
 * 打开设备
 */
public class OpendeviceControl {

    static {
        System.loadLibrary("opendevice");
    }

    public static native boolean openDevice();
}
