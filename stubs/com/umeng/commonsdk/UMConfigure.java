/*
 * Stand-in for the Umeng analytics SDK's configuration: its servers can't be had here, so each
 * call is logged as one line naming the call and its arguments; nothing is uploaded.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + appKey + " " + channel + " " + deviceType + " " + pushSecret);
    }

    public static void setProcessEvent(boolean processEvent) {
        Log.i("UMConfigure", "setProcessEvent " + processEvent);
    }
}
