package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for the Umeng analytics SDK: no analytics are sent; the app only calls init. */
public final class UMConfigure {

    /**
     * Empty, so nothing is set up, unlike the SDK's init.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
