/*
 * Custom chat message content that carries a friend id and a text. The byte constructor parses
 * incoming UTF-8 JSON and encode writes the same two keys back, so both must agree on the key
 * names. The Parcel constructor and writeToParcel move the same two fields, in the same order,
 * between processes.
 */
package com.ralvelia.business.rongyun.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import io.rong.imlib.model.MessageContent;

/**
 * 同意好友请求的消息：内容为 JSON {"friendId":..., "message":...}
 */
public class DeAgreedFriendRequestMessage extends MessageContent implements Parcelable {

	private String friendId;
	private String message;

	public DeAgreedFriendRequestMessage(byte[] bytes) {
		try {
			// If the bytes are not valid JSON, the exception is only logged and both fields stay
			// null. A missing key becomes an empty string through optString.
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			friendId = json.optString("friendId");
			message = json.optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private DeAgreedFriendRequestMessage(Parcel in) {
		friendId = in.readString();
		message = in.readString();
	}

	public String getMessage() {
		return message;
	}

	/**
	 * 消息内容编码为 UTF-8 JSON
	 */
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null field is left out of the
			// encoded output.
			json.put("friendId", friendId);
			json.put("message", message);
			return json.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(friendId);
		dest.writeString(message);
	}

	public static final Parcelable.Creator<DeAgreedFriendRequestMessage> CREATOR = new Parcelable.Creator<DeAgreedFriendRequestMessage>() {

		@Override
		public DeAgreedFriendRequestMessage createFromParcel(Parcel source) {
			return new DeAgreedFriendRequestMessage(source);
		}

		@Override
		public DeAgreedFriendRequestMessage[] newArray(int size) {
			return new DeAgreedFriendRequestMessage[size];
		}
	};
}
