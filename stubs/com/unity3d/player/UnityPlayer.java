/*
 * Stand-in for the Unity engine's player: an empty view in place of the game's rendering, and a
 * UnitySendMessage that logs what it would deliver to the game's scripts.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer {
    private final View view;

    public UnityPlayer(Context context) {
        view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
