/*
 * Parses a JSON array from a response stream into an ArrayList of T using Gson and the type token
 * given at construction; response headers are ignored.
 */
package com.ralvelia.business.rongyun.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.sea_monster.exception.InternalException;
import com.sea_monster.exception.ParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class GsonArrayParser<T extends Serializable> extends JsonObjectParser<ArrayList<T>> {
	Gson gson = new Gson();
	/**
	 * Keeps the full generic type, which Java erasure would otherwise lose, so Gson builds
	 * elements of T instead of generic maps.
	 */
	TypeToken<ArrayList<T>> type;
	
	public GsonArrayParser(TypeToken<ArrayList<T>> typeToken) {
		this.type = typeToken;
	}

	@Override
	public void onHeaderParsed(Header[] headers) {

	}

	@Override
	public ArrayList<T> jsonParse(JsonReader reader) throws JSONException, IOException, ParseException, InternalException {

		// Reads straight from the stream reader, so the body is never held as one string.
		return gson.fromJson(reader, type.getType());
	}

}
