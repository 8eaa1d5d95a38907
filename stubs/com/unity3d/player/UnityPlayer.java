// Stand-in for the Unity engine's player view, which can't be had here: a plain FrameLayout, and a
// log line (tag "Unity") for each message that would reach a C# script.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Where the engine would call method on the named GameObject with message. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", String.format("UnitySendMessage(%s, %s, %s)", gameObject, method, message));
    }
}
