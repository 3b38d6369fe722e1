// Stand-in for Umeng's SDK start-up (an outside analytics service): it only records that the app
// initialised it, after the privacy agreement was accepted.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * init ignores every argument and only sets the flag that getInitStatus returns.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean getInitStatus() {
        return initialized;
    }
}
