/* Stand-in for the JSON library's object: a map; parsing is handed to json-simple. */
package com.ibm.json.java;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONObject extends HashMap<String, Object> {
	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		public Map createObjectContainer() {
			return new JSONObject();
		}

		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	/** Integers come back as Long, objects as JSONObject and arrays as JSONArray. */
	static <T> T parse(String text, Class<T> type) throws IOException {
		Object value;
		try {
			value = new JSONParser().parse(text, CONTAINERS);
		} catch (ParseException e) {
			throw new IOException("bad JSON: " + e);
		}
		if (!type.isInstance(value)) {
			throw new IOException("not a JSON " + type.getSimpleName() + ": " + text);
		}
		return type.cast(value);
	}

	public static JSONObject parse(String text) throws IOException {
		return parse(text, JSONObject.class);
	}

	public String toString() {
		return JSONValue.toJSONString(this);
	}
}
