/*
 * Stand-in for the Tengtren payment SDK, a billing service that can't be had here: each order is
 * logged and answered at once as unpaid through the listener.
 */
package com.tengtren.api;

import android.util.Log;

import com.tengtren.api.dto.ReqParams;
import com.tengtren.api.dto.RespParams;
import com.tengtren.api.listener.PayResultListener;

public class PayApi {
    private static final PayApi instance = new PayApi();
    private PayResultListener listener;

    public static PayApi getInstance() {
        return instance;
    }

    public void setPayResultListener(PayResultListener listener) {
        this.listener = listener;
    }

    public void toPay(ReqParams reqParams) {
        Log.i("PayApi", "toPay " + reqParams.orderNo + " " + reqParams.payChannel + " " + reqParams.payType + " " + reqParams.payData);
        RespParams respParams = new RespParams();
        respParams.payStatus = "unpaid";
        respParams.errorCode = "-1";
        respParams.errorMsg = "no payment service here";
        if (listener != null) {
            listener.onPayResult(respParams);
        }
    }
}
