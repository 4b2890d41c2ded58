package com.talmevan.game;

import android.os.Bundle;

import com.talmevan.game.sdk.SDKActivity;

/**
 * The launcher activity: the game runs in it, so Unity's scripts reach SDKActivity's methods
 * through it. GetMainActivity returns the running instance, kept in onCreate.
 */
public class CustomUnityPlayerActivity extends SDKActivity {
    private static CustomUnityPlayerActivity mainActivity;

    public static CustomUnityPlayerActivity GetMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
    }
}
