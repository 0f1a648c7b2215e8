/*
 * Gson data holder for one sign record, with the ids and type as ints and the record time and
 * position as raw strings.
 */
package com.ralvelia.business.model.net;

import com.google.gson.annotations.SerializedName;

public class Sign {
	
	@SerializedName("id")
	public int id;
	@SerializedName("userId")
	public int userId;
	@SerializedName("recordTime")
	public String recordTime;
	@SerializedName("pos")
	public String pos;
	
	@SerializedName("type")
	public int type;
	
	
}
