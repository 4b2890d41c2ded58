/*
 * Stand-in for the Ipaynow payment plugin, a billing service that can't be had here: each call is
 * logged, and every order stays unpaid.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.util.Log;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Activity activity) {
        Log.i("IpaynowPlugin", "init " + activity.getClass().getSimpleName());
        return this;
    }

    public void pay(String order) {
        Log.i("IpaynowPlugin", "pay " + order + ": no payment service here, the order stays unpaid");
    }

    public void onActivityDestroy() {
        Log.i("IpaynowPlugin", "onActivityDestroy");
    }
}
