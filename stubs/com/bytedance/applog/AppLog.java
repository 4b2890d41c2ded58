/*
 * Stand-in for the ByteDance AppLog analytics SDK: its servers can't be had here, so each call is
 * written as one line, naming the call and its arguments, through the logger set on InitConfig;
 * nothing is uploaded. At init the OAID observer is handed the device's ANDROID_ID.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.Arrays;

import org.json.JSONObject;

public class AppLog {
    public interface OaidObserver {
        void onOaidLoaded(Oaid oaid);
    }

    public static class Oaid {
        public final String id;

        Oaid(String id) {
            this.id = id;
        }
    }

    private static final AppLog instance = new AppLog();
    private static OaidObserver oaidObserver;
    private static InitConfig config;

    public static AppLog getInstance() {
        return instance;
    }

    public static void setOaidObserver(OaidObserver observer) {
        oaidObserver = observer;
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        record("init", config.appId, config.channel, config.appName, config.uriConfig, config.enablePlay, config.abEnable, config.autoStart);
        if (oaidObserver != null) {
            oaidObserver.onOaidLoaded(new Oaid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        }
    }

    public static void onEventV3(String event, JSONObject params) {
        record("onEventV3", event, params);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID", id);
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getSimpleName());
    }

    private static void record(String call, Object... args) {
        if (config != null && config.logger != null) {
            config.logger.log(call + " " + Arrays.toString(args), null);
        }
    }
}
