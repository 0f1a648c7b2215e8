/*
 * Gson model for a user group, with a constructor for building groups locally and read-only
 * getters over the public fields.
 */
package com.ralvelia.business.model;

import com.google.gson.annotations.SerializedName;

public class UserGroup {
  @SerializedName("id")
  public int id;
  @SerializedName("codeId")
  public String codeId;
  @SerializedName("name")
  public String name;
  @SerializedName("memo")
  public String memo;
  @SerializedName("photo")
  public String photo;
  @SerializedName("userId")
  public int userId;
  @SerializedName("status")
  public int status;
  @SerializedName("recordTime")
  public String recordTime;
  @SerializedName("updateTime")
  public String updateTime;

  /**
   * Leaves codeId, photo, recordTime and updateTime null, so a group built here has no photo until
   * one is set.
   */
  public UserGroup(int id, String name, String memo, int userId, int status) {
    this.id = id;
    this.name = name;
    this.memo = memo;
    this.userId = userId;
    this.status = status;
  }

  public int getId() {
    return id;
  }

  public String getCodeId() {
    return codeId;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the memo field.
   */
  public String getDemo() {
    return memo;
  }

  public int getUserId() {
    return userId;
  }

  public String getPhoto() {
    return photo;
  }

  public int getStatus() {
    return status;
  }
}
