/*
 * Stand-in for the analytic server's ASL function. Its text is a JSON object with its name, its
 * configuration and the text of its input function nested in it.
 */
package com.spss.ae.aslhelpers;

import com.ibm.json.java.JSONObject;

public class AslFunction implements AslFragment {
	private final JSONObject text = new JSONObject();

	AslFunction(String name, Object configuration, AslFunction input) {
		text.put("function", name);
		text.put("config", configuration);
		if (input != null) {
			text.put("input", input.text);
		}
	}

	public String toASLText() {
		return text.toString();
	}
}
