/*
 * Holds only the name and photo Gson reads for each commenter or praiser; other fields are
 * ignored.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

/**
 * One value of the data.userInfo map (user id -> user) of user/detailAction and
 * user/getActionPraises: who commented or praised.
 */
public class SimpleUserAction {
	@SerializedName("name")
	public String name;
	@SerializedName("photo")
	public String photo;

}
