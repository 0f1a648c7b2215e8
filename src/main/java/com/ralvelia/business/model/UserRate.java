/*
 * Gson model of one user's action and target counts; it stores the counts only and computes no
 * rate.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class UserRate {

    @SerializedName("actionAllCount")
    public int actionAllCount;

    @SerializedName("actionFinishCount")
    public int actionFinishCount;

    @SerializedName("actionWeightACount")
    public int actionWeightACount;

    @SerializedName("targetAllCount")
    public int targetAllCount;

    @SerializedName("targetFinishCount")
    public int targetFinishCount;

    @SerializedName("userId")
    public int userId;

}
