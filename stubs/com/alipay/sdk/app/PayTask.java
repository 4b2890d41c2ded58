/*
 * Stand-in for the Alipay payment SDK, a billing service that can't be had here: every order
 * stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 " + orderInfo + " " + showLoading + " from " + activity);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "0");
        result.put("memo", "no payment service here: unpaid");
        return result;
    }
}
