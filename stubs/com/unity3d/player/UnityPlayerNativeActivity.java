// Stand-in for the Unity engine: the activity that hosts the game, here a plain Activity with no engine.
package com.unity3d.player;

import android.app.Activity;

/**
 * This is an empty Activity, unlike Unity's, which creates and shows the engine's player view.
 */
public class UnityPlayerNativeActivity extends Activity {
}
