/*
 * Gson fills only photo; any other fields in the map values are ignored.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * One value of the data.eventUserInfo map (user id -> user) of userGroup/listGroupEventLog.
 */
public class EventUserInfo {

    @SerializedName("photo")
    public String photo;

}
