/*
 * Custom chat command content made of an operation name and a data string. The byte constructor
 * reads UTF-8 JSON and encode writes the same two keys. writeToParcel and the Parcel constructor
 * copy the same two fields in the same order. A new field has to be handled in all four places.
 */
package com.ralvelia.business.rongyun.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义命令通知消息（如小组通知）：内容为 JSON {"operation":..., "data":...}
 */
public class DemoCommandNotificationMessage extends MessageContent implements Parcelable {

	private String operation;
	private String data;

	public DemoCommandNotificationMessage(byte[] bytes) {
		try {
			// A parse failure is only logged and leaves both fields null. A missing key becomes an
			// empty string.
			JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
			operation = json.optString("operation");
			// data is read as a string, so a nested JSON object comes back as its text.
			data = json.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private DemoCommandNotificationMessage(Parcel in) {
		operation = in.readString();
		data = in.readString();
	}

	/**
	 * 消息内容编码为 UTF-8 JSON
	 */
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation);
			json.put("data", data);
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
		dest.writeString(operation);
		dest.writeString(data);
	}

	public static final Parcelable.Creator<DemoCommandNotificationMessage> CREATOR = new Parcelable.Creator<DemoCommandNotificationMessage>() {

		@Override
		public DemoCommandNotificationMessage createFromParcel(Parcel source) {
			return new DemoCommandNotificationMessage(source);
		}

		@Override
		public DemoCommandNotificationMessage[] newArray(int size) {
			return new DemoCommandNotificationMessage[size];
		}
	};
}
