// Stand-in for the Duoku platform SDK: the settings the game hands to DkPlatform.init.
package com.duoku.platform;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

	public enum GameCategory { ONLINE_Game }

	public GameCategory gameCategory;
	public String appid;
	public String appkey;
	public int orient;

	public void setGameCategory(GameCategory category) { gameCategory = category; }
	public void setAppid(String appid) { this.appid = appid; }
	public void setAppkey(String appkey) { this.appkey = appkey; }
	public void setOrient(int orient) { this.orient = orient; }
}
