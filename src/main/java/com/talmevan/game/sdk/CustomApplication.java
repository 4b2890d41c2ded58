package com.talmevan.game.sdk;

import android.app.Application;

/**
 * The game's application class. IsReyunActive tells SDKActivity that Tracking has already been
 * started for this process; nothing here starts it, so it stays false.
 */
public class CustomApplication extends Application {
    public static boolean IsReyunActive = false;
}
