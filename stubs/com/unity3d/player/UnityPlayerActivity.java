/*
 * Stand-in for the Unity engine's activity: a plain Activity that the plugin's activity extends.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * The body is empty here, while Unity's activity creates the player and its view.
 */
public class UnityPlayerActivity extends Activity {
}
