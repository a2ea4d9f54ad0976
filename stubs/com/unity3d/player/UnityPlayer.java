package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Unity engine's player view; the engine is not rebuilt here. It keeps the state the SDK sets. */
public class UnityPlayer extends FrameLayout {
    public boolean resumed;
    public boolean focused;

    public UnityPlayer(Context context) {
        super(context);
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }
}
