/*
 * Stand-in for the Umeng analytics SDK's event and session calls: its servers can't be had here,
 * so each call is logged as one line naming the call and its arguments; nothing is uploaded.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, Map<String, String> data) {
        Log.i("MobclickAgent", "onEvent " + eventId + " " + data);
    }

    public static void onResume(Context context) {
        Log.i("MobclickAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        Log.i("MobclickAgent", "onKillProcess");
    }
}
