// Stand-in for the Duoku platform SDK (sign-in and billing service): no server, a local guest
// signs in and nothing is ever paid. What it keeps is public for a run or a test to read.
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;

public class DkPlatform {
	public static DkPlatformSettings settings;
	public static IDKSDKCallBack suspendWindowCallBack;
	/** The callback of the last screen opened, answered by that screen. */
	public static IDKSDKCallBack screenCallBack;
	/** The signed-in user id, null when nobody is signed in. */
	public static String userId;

	public static void init(Context context, DkPlatformSettings dkSettings) { settings = dkSettings; }
	public static void destroy(Context context) { settings = null; }
	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) { suspendWindowCallBack = callBack; }
	public static void doDKUserLogout() { userId = null; }

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		screenCallBack = callBack;
		context.startActivity(intent);
	}
}
