/*
 * Stand-in for the Reyun game analytics SDK: its servers can't be had here, so each call is
 * logged as one line naming the call and its arguments; nothing is uploaded. Whether the app is in
 * the foreground is answered from the activities started since init.
 */
package com.reyun.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Tracking {
    public enum QuestStatus { a, c, f }

    public enum Gender { M, F, UNKNOWN }

    private static Set<Activity> startedActivities = new HashSet<>();

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        record("initWithKeyAndChannelId", appKey, channelId);
        startedActivities = new HashSet<>();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) { startedActivities.add(activity); }
            @Override public void onActivityStopped(Activity activity) { startedActivities.remove(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static boolean isAppOnForeground() {
        return !startedActivities.isEmpty();
    }

    public static void startHeartBeat(Context context) {
        record("startHeartBeat");
    }

    public static void exitSdk() {
        record("exitSdk");
    }

    public static void setEvent(String eventName, Map<String, Object> data) {
        record("setEvent", eventName, data);
    }

    public static void setQuest(String questId, QuestStatus status, String questType, int level) {
        record("setQuest", questId, status, questType, level);
    }

    public static void setEconomy(String itemName, int itemAmount, float itemTotalPrice, int level) {
        record("setEconomy", itemName, itemAmount, itemTotalPrice, level);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
                                  float virtualCoinAmount, String iapName, int level, int iapAmount) {
        record("setPayment", transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, level, iapAmount);
    }

    public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, String age,
                                                String serverName, String roleName) {
        record("setRegisterWithAccountID", accountId, accountType, gender, age, serverName, roleName);
    }

    public static void setLoginWithAccountID(String accountId, int level, String serverName, String roleName,
                                             Gender gender, String age) {
        record("setLoginWithAccountID", accountId, level, serverName, roleName, gender, age);
    }

    private static void record(String call, Object... args) {
        Log.i("Tracking", call + " " + Arrays.toString(args));
    }
}
