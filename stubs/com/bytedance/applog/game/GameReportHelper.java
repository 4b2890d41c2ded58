/*
 * Stand-in for the ByteDance AppLog SDK's game events: each one is handed to AppLog.onEventV3
 * with its arguments as the event's parameters.
 */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {
    public static void onEventRegister(String registerType, boolean success) {
        report("register", "registerType", registerType, "success", success);
    }

    public static void onEventPurchase(String itemType, String item, String itemId, int itemNumber, String payType,
                                       String currencyType, boolean success, int currencyNum) {
        report("purchase", "itemType", itemType, "item", item, "itemId", itemId, "itemNumber", itemNumber,
                "payType", payType, "currencyType", currencyType, "success", success, "currencyNum", currencyNum);
    }

    public static void onEventUpdateLevel(int level) {
        report("update_level", "level", level);
    }

    private static void report(String event, Object... namesAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                params.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AppLog.onEventV3(event, params);
    }
}
