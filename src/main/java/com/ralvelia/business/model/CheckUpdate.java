/*
 * Gson model for an update-check response: force flag, upgrade address and server version.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class CheckUpdate {

    @SerializedName("forceUpgrade")
    public int forceUpgrade;

    @SerializedName("upgradeUrl")
    public String upgradeUrl;

    @SerializedName("serverVer")
    public float serverVer;

}
