// Stand-in for the Duoku platform SDK: how the platform answers the game, with a JSON string.
package com.duoku.platform;

public interface IDKSDKCallBack {
	void onResponse(String paramString);
}
