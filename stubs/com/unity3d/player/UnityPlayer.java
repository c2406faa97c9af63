// Stand-in for the Unity engine: no game scripts run here, so each message to the game is logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	/**
	 * This only logs the call, unlike Unity, which invokes the method on the named scene object.
	 */
	public static void UnitySendMessage(String object, String method, String param) {
		Log.i("Unity", "UnitySendMessage " + object + "." + method + "(" + param + ")");
	}
}
