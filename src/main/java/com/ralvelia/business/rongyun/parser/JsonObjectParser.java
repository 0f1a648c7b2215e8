/*
 * Template for reading a JSON HTTP response. parse first hands all headers to onHeaderParsed, then
 * opens the body as a UTF-8 JsonReader for the subclass's jsonParse. The reader is closed whether
 * parsing returns or throws.
 */
package com.ralvelia.business.rongyun.parser;

import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * JSON 响应解析基类：先交出响应头，再以 UTF-8 JsonReader 读取响应体交给 jsonParse
 */
public abstract class JsonObjectParser<T> {

	public T parse(HttpResponse response) throws JSONException, IOException, ParseException, InternalException {
		onHeaderParsed(response.getAllHeaders());
		HttpEntity entity = response.getEntity();
		JsonReader reader = new JsonReader(new InputStreamReader(entity.getContent(), "UTF-8"));
		try {
			return jsonParse(reader);
		} finally {
			// Closing the reader also closes the entity's content stream underneath it.
			reader.close();
		}
	}

	/**
	 * 响应头，子类需要时覆盖
	 */
	public void onHeaderParsed(Header[] headers) {
	}

	public abstract T jsonParse(JsonReader reader) throws JSONException, IOException, ParseException, InternalException;
}
