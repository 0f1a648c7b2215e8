/*
 * Gson-mapped reply of an update check: the server version, a force-upgrade flag as an int, and an
 * upgrade URL.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

public class CheckUpdate {
	@SerializedName("serverVer")
	public float serverVer;
	@SerializedName("forceUpgrade")
	public int forceUpgrade;
	@SerializedName("upgradeUrl")
	public String upgradeUrl;
	
}
