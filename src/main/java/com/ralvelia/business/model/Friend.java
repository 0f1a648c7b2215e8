/*
 * Gson model for one friend record; each field is filled from the JSON key named in its
 * annotation.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class Friend {

    @SerializedName("friendId")
    public int friendId;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("photo")
    public String photo;

    @SerializedName("actionPoint")
    public int actionPoint;

    @SerializedName("level")
    public int level;

    @SerializedName("actionGold")
    public int actionGold;

    @SerializedName("cityId")
    public int cityId;

    /**
     * Kept as the raw string from the JSON; it is not parsed here.
     */
    @SerializedName("lastLoginTime")
    public String lastLoginTime;

}
