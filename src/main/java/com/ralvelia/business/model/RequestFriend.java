/*
 * Gson model for one pending friend request. Fields take the server's names through
 * SerializedName, and keys missing from the response leave them null or zero.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one user/getFriendRequest entry: a friend request addressed to the current user.
 */
public class RequestFriend {

    // sent back to user/acceptFriend and user/rejectFriend
    @SerializedName("requestId")
    public int requestId;

    @SerializedName("name")
    public String name;

    @SerializedName("photo")
    public String photo;

    // the note sent with the request, may be null
    @SerializedName("msg")
    public String msg;

    /**
     * Points and level arrive as numbers and default to 0 when missing, while the login time stays
     * text.
     */
    @SerializedName("actionPoint")
    public int actionPoint;

    @SerializedName("level")
    public int level;

    // Unix seconds as text
    @SerializedName("lastLoginTime")
    public String lastLoginTime;

}
