/*
 * Stand-in for the Unity engine's player: the plugin only reads the activity that Unity runs in.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Nothing in this stub sets it, whereas Unity's player does.
     */
    public static Activity currentActivity;
}
