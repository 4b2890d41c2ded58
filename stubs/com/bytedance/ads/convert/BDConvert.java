/*
 * Stand-in for the ByteDance ad conversion SDK: its servers can't be had here, so init is logged
 * as one line; nothing is uploaded.
 */
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert instance = new BDConvert();

    public static BDConvert getInstance() {
        return instance;
    }

    public void init(Context context, AppLog appLog) {
        Log.i("BDConvert", "init " + context.getPackageName());
    }
}
