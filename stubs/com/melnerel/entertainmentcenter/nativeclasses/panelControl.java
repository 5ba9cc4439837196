// Stand-in for the native 3D panel control (JNI library of the stereo display): there is no 3D panel here, so these change nothing.
package com.melnerel.entertainmentcenter.nativeclasses;

public class panelControl {

    public static void OpenDevice() {
    }

    public static void CloseDevice() {
    }

    public static void Open3dPanel(int mode) {
    }

    public static void Close3dPanel(int mode) {
    }
}
