// Stand-in for Baidu Frontia (not available here): takes the init call.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
    public static void initFrontiaApplication(Context context) {
    }
}
