/*
 * Stand-in for the Unity engine's player view, which no registry serves. It draws nothing and runs
 * no game: it lets the activity host it, and logs every message sent to Unity under the tag
 * "UnitySendMessage" as "gameObject.method: message", so a run sees what reached the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnitySendMessage";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Always false here, so no input reaches a game, whereas Unity's player passes the event on to
     * the running game.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
