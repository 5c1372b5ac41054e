/* Stand-in for the JSON library's array: a list; parsing is handed to json-simple. */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

import org.json.simple.JSONValue;

public class JSONArray extends ArrayList<Object> {
	public static JSONArray parse(String text) throws IOException {
		return JSONObject.parse(text, JSONArray.class);
	}

	public String toString() {
		return JSONValue.toJSONString(this);
	}
}
